/*
 * Gives the React host this app's native modules and its view manager; each call builds new
 * instances around the context it is given.
 */
package com.norrera.common.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.norrera.common.NativeViews.TTImageViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules and view managers, as the React host registers them.
 */
public class DBuyPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // AppStartTest expects the host to list the module names in this same order.
        return Arrays.<NativeModule>asList(
                new DBuyModule(reactContext),
                new StorageModule(reactContext),
                new NetworkModule(reactContext),
                new BigPicScanUtil(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // AppStartTest expects this manager under the name RCTTTImageViewAndroid.
        return Collections.<ViewManager>singletonList(new TTImageViewManager());
    }
}
