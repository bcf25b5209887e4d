/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part: on the first resume it creates the ReactApplicationContext and registers the
 * packages' modules and view managers under their JavaScript names; each resume makes the
 * activity current.
 */
public class ReactInstanceManager {
    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    public void onHostResume(Activity activity) {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(applicationContext);
            for (ReactPackage reactPackage : packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    nativeModules.put(module.getName(), module);
                }
                for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                    viewManagers.put(manager.getName(), manager);
                }
            }
        }
        reactContext.onHostResume(activity);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }
}
