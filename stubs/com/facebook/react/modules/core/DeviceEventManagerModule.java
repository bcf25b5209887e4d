/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** Receives the events that native code emits to JavaScript. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
