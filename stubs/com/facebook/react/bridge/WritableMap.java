/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.bridge;

/** A map handed out to JavaScript. */
public interface WritableMap {
    void putString(String key, String value);

    String getString(String key);
}
