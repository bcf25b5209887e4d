/*
 * Exposes a React Native module that lets JavaScript read and write strings in the app's private
 * SharedPreferences file named by preferenceKey. Single values go through setValue and getValue.
 * String arrays are joined with commas by setObject and split again by objectForKey. Every method
 * answers through its callback, and NetHandler reads the same file to put login data into request
 * headers.
 */
package com.norrera.common.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrera.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

/**
缓存到本机SharePreference的操作
 **/
public class StorageModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "StorageModule";
    /**
     * Name of the shared preferences file. NetHandler opens the same name to read the
     * loginUserInfo entry, so renaming it cuts login data out of request headers.
     */
    public static String preferenceKey = "DBuyFileCache";

    public StorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches the module by this string.
        return REACT_CLASS;
    }

    @ReactMethod
    public void setValue(String key, String value, Callback callback){

        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {

        }
        // apply() writes to disk asynchronously, but the new value is already visible in memory,
        // so a getValue that follows sees it.
        editor.apply();
        callback.invoke();
    }

    @ReactMethod
    public void getValue(String key, Callback callback){

        Context context = MainApplication.getAppContext();

        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        String content = sharedpreferences.getString(key, null);
        callback.invoke(content);
    }

    @ReactMethod
    public void setObject(ReadableArray readableArray, String key, Callback callback){
        String datas = "";
        // A null or empty array stores nothing and leaves any earlier value under the key in
        // place, yet the callback below still fires.
        if(readableArray != null && readableArray.size() > 0) {

            for(int i = 0; i < readableArray.size() ; i++) {
                // Each element gets a trailing comma, so ["a","b"] is stored as "a,b,".
                datas += readableArray.getString(i) + ",";
            }

            if(!TextUtils.isEmpty(datas)) {
                Context context = MainApplication.getAppContext();
                SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                try {
                    editor.putString(key, datas);
                } catch (Exception e) {

                }
                editor.apply();
            }
        }

        callback.invoke();
    }

    @ReactMethod
    public void objectForKey(String key, Callback callback){

        Context context = MainApplication.getAppContext();

        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        String content = sharedpreferences.getString(key, null);
        // A missing or empty stored value yields an empty array, never null.
        WritableArray writableArray = new WritableNativeArray();
        if(!TextUtils.isEmpty(content)) {
            // split drops the trailing empty piece, so "a,b," gives ["a","b"]. An element that
            // itself held a comma comes back as separate elements.
            String[] datas = content.split(",");
            for(int i = 0; i < datas.length ; i++) {
                if(!TextUtils.isEmpty(datas[i])){
                    writableArray.pushString(datas[i]);
                }
            }
        }
        callback.invoke(writableArray);
    }


}
