/*
 * Stand-in for React Native's bridge (not the real library, whose builds need native libraries
 * that no JVM loads): no JavaScript engine runs here; the caller plays the JavaScript side.
 */
package com.facebook.react.bridge;

/** A JavaScript promise: the caller hands in what receives the value or the failure. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
