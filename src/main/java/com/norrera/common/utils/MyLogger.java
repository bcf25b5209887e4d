package com.norrera.common.utils;

import android.util.Log;

/**
 * Debug logging under one tag, usually the caller's class name.
 */
public class MyLogger {
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String message) {
        Log.d(tag, message);
    }
}
