/*
 * Static device and app facts for callers without a Context. Four methods read MainApplication's
 * stored context, so they need its onCreate to have run; getFullScreenHeight and getScreenWidth
 * use the context passed in.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norrera.MainApplication;

public class PhoneHelper {

    public static String getAppVersionName() {
        return DeviceUtils.getVersionName(MainApplication.getAppContext());
    }

    // 屏幕密度，dp 与 px 之比
    public static float scale() {
        return MainApplication.getAppResources().getDisplayMetrics().density;
    }

    /**
     * The whole screen's height in px, status and navigation bars included.
     */
    public static int getFullScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the status and navigation bars, which getMetrics can leave out.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static String getChannelName() {
        return ChannelUtils.getChannelName(MainApplication.getAppContext());
    }

    // 设备唯一标识 (ANDROID_ID)
    public static String getUdid() {
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Context context) {
        // Reads the width from the passed context's resources rather than the stored one.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
