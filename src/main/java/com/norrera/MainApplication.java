/*
 * Runs once per process, before any activity starts. It keeps the application context for the
 * static accessors, prepares FileUtils and the shared ImageLoader, and creates and registers the
 * WeChat API object. Last it builds the ReactInstanceManager, whose only package is DBuyPackage;
 * MainActivity fetches that manager from here on each resume.
 */
package com.norrera;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.norrera.common.AppDef;
import com.norrera.common.module.DBuyPackage;
import com.norrera.common.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Collections;

/**
 * Sets up what the native modules use before JavaScript calls them: the cache folders, the image
 * loader, the WeChat API, and the React host that registers DBuyPackage.
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs, so before then getAppContext returns null and getAppResources
     * throws.
     */
    private static Context appContext;
    // set by DBuyModule.setupReactContext
    public static ReactContext reactContext;
    public static IWXAPI wxapi;

    private ReactInstanceManager reactInstanceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FileUtils.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Static, so the two WeChat callback activities reach it without the application;
        // registerApp uses the same app id it was created with.
        wxapi = WXAPIFactory.createWXAPI(this, AppDef.kWeixinAppId, true);
        wxapi.registerApp(AppDef.kWeixinAppId);
        reactInstanceManager = new ReactInstanceManager(this, Collections.<ReactPackage>singletonList(new DBuyPackage()));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
