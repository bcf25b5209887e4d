/*
 * Holds app-wide constants: a debug flag, key names for the server and Weixin API URLs, the Weixin
 * app id and secret, and two request error codes.
 */
package com.norrera.common;

public class AppDef {

    public static final int kDBuy_DEBUG = 0;
    public final static String kDBuyServerUrlKey = "kDBuyServerUrlKey";

    public static final String kWeixinAppId = "YOUR_WEIXIN_APP_ID";
    public static final String kWeixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
    public final static String kWeixinApiUrlKey = "kWeixinApiUrlKey";

    // 请求取消错误码
    public static final int TTErrorCodeRequestCancel = 999;

    // 服务端错误码
    public static final int TTErrorCodeServerError = 1000;
}
