/*
 * Reports the phone's radio type and active network type as short strings, which NetHandler sends
 * as the mt and apn request headers.
 */
package com.norrera.common.network.nethandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 获得当前手机类型
     *
     * @param context
     *            上下文
     * @return 当前手机类型(CDMA/GSM)
     */
    public static String getPhoneType(Context context) {
        TelephonyManager tpm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneType = "";
        int type = tpm.getPhoneType();
        // Only GSM and CDMA are named. Any other type, including no radio, yields an empty string.
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "CDMA";
                break;
            default:
                break;
        }
        return phoneType;
    }

    /**
     * Returns null when there is no available active network or when the lookup throws.
     */
    public static String getNetWorkDetailType(Context ctx) {
        try {
            ConnectivityManager conn_manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 此处有权限问题，加上<uses-permission
            // android:name="android.permission.ACCESS_NETWORK_STATE" />
            NetworkInfo info = conn_manager.getActiveNetworkInfo();
            if ((info != null) && (info.isAvailable())) {
                String strTypeName = info.getTypeName();
                // Non-mobile networks return their type name as is, such as WIFI. Mobile networks
                // return the network's extra info, or, when that is null, the type name followed
                // by #[], e.g. MOBILE#[].
                if (!"MOBILE".equalsIgnoreCase(strTypeName)) {
                    return strTypeName;
                }
                String strSubTypeName = info.getExtraInfo();
                if (strSubTypeName == null) {
                    return strTypeName + "#" + "[]";
                } else {
                    return strSubTypeName;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}
