/*
 * True when the device's API level is sdkInt or newer.
 */
package com.norrera.common.utils;

import android.os.Build;

public class SystemVersion {

    public static boolean atLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
