/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The context the modules run in. The host makes an activity current with onHostResume; events
 * that the modules emit to JavaScript go to the listener set with setEventListener.
 */
public class ReactContext extends ContextWrapper {
    private Activity currentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventListener;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Posts the runnable to the main looper, where the UI queue runs. */
    public void runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }

    public void setEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        eventListener = listener;
    }

    /** The only JavaScript module here is the device event emitter; with no listener set, events are dropped. */
    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = eventListener;
        if (emitter == null) {
            emitter = (eventName, params) -> { };
        }
        return jsInterface.cast(emitter);
    }
}
