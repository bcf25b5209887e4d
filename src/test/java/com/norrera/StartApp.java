package com.norrera;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableNativeArray;
import com.norrera.common.module.StorageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app under Robolectric, prints what it registered, then plays the
 * JavaScript caller once. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ReactInstanceManager host = TestSupport.startApp();
        System.out.println("native modules: " + host.getNativeModules().keySet());
        System.out.println("view managers: " + host.getViewManagers().keySet());

        // What JavaScript would call: StorageModule.setObject(["red", "blue"], "colours", cb)
        StorageModule storage = (StorageModule) host.getNativeModules().get("StorageModule");
        WritableNativeArray colours = new WritableNativeArray();
        colours.pushString("red");
        colours.pushString("blue");
        storage.setObject(colours, "colours", args -> System.out.println("setObject called back"));
        storage.objectForKey("colours", args -> System.out.println("objectForKey called back with " + args[0]));
    }
}
