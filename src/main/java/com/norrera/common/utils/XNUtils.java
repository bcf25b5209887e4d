/*
 * The one enum constant is the shared entry point. Each method forwards to the Ntalker SDK's
 * extend instance and returns its int code unchanged.
 */
package com.norrera.common.utils;

import android.app.Activity;

import cn.xiaoneng.uiapi.Ntalker;

import java.util.HashMap;
import java.util.Map;

/**
 * 小能客服：商品咨询、登录与登出，经由 Ntalker SDK。
 */
public enum XNUtils {
    INSTANCE;

    // 客服组 id
    public static final String SETTING_ID = "YOUR_NTALKER_SETTING_ID";

    /**
     * Opens the chat about one product; the SDK's code is returned, 0 on success.
     */
    public int startChat(Activity activity, String fromType, String skuNo, String productName, String pic) {
        // The product fields reach the SDK as a map under these four keys, and the chat opens for
        // the group SETTING_ID.
        Map<String, String> params = new HashMap<>();
        params.put("fromType", fromType);
        params.put("skuNo", skuNo);
        params.put("productName", productName);
        params.put("pic", pic);
        return Ntalker.getExtendInstance().startChat(activity, SETTING_ID, params);
    }

    public int login(String uid, String nickName, int userLevel) {
        return Ntalker.getExtendInstance().login(uid, nickName, userLevel);
    }

    public int logout() {
        return Ntalker.getExtendInstance().logout();
    }
}
