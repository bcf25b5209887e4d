/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.bridge;

/** An array handed in from JavaScript. */
public interface ReadableArray {
    int size();

    String getString(int index);
}
