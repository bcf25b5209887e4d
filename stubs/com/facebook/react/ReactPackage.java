/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** Hands the host the modules and view managers it registers. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
