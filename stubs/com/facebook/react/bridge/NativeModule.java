/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.bridge;

/** A module that JavaScript reaches under its name. */
public interface NativeModule {
    String getName();
}
