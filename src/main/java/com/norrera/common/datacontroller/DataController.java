/*
 * Keeps two base URLs, the app server and the WeChat API, in the SharedPreferences file named by
 * StorageModule.preferenceKey. Each is read back with a built-in default when nothing non-empty is
 * stored. The static methods depend on MainApplication's context being available; the singleton
 * holds no state of its own.
 */
package com.norrera.common.datacontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrera.MainApplication;
import com.norrera.common.AppDef;
import com.norrera.common.module.StorageModule;

public class DataController {
    private final static String TAG = "--DataController--";
    private static DataController mInstance = null;
    private static String preferenceKey = "DbuyFileCache";

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static DataController sharedInstance() {
        if (mInstance == null) {
            mInstance = new DataController();
        }
        return (mInstance);
    }

    protected DataController () {
    }

    public static String getServerAddress() {
        String serverUrl = "https://app.storefront.example/";
        Context context = MainApplication.getAppContext();
        SharedPreferences serverSharedPreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);

        String newServerUrl = serverSharedPreferences.getString("kDBuyServerUrlKey", null);
        // An empty stored string counts as unset, so the default is returned.
        serverUrl = TextUtils.isEmpty(newServerUrl)? serverUrl : newServerUrl;
        return serverUrl;
    }

    public static void setServerAddress(final String serverUrl) {
        Context context = MainApplication.getAppContext();
        SharedPreferences serverSharedPreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = serverSharedPreferences.edit();
        try {
            editor.putString("kDBuyServerUrlKey", serverUrl);
        } catch (Exception e) {

        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getServerAddress sees the new value immediately; passing null or an empty string makes
        // the getter return the default again.
        editor.apply();
    }

    /**
     * Base URL of WeChat's OAuth calls, kept like the server address: the stored one, else
     * WeChat's own.
     */
    public static String getWeixinApiAddress() {
        String newUrl = MainApplication.getAppContext().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE)
                .getString(AppDef.kWeixinApiUrlKey, null);
        return TextUtils.isEmpty(newUrl) ? "https://api.weixin.qq.com/" : newUrl;
    }

    /**
     * Uses the same key and file as getWeixinApiAddress, and the value is visible to reads as soon
     * as apply returns.
     */
    public static void setWeixinApiAddress(final String url) {
        MainApplication.getAppContext().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE)
                .edit().putString(AppDef.kWeixinApiUrlKey, url).apply();
    }
}
