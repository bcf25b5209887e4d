package com.norrera.common.utils;

import android.content.Context;

public class SystemBarCompat {

    /**
     * The system's status bar height in px, or 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
