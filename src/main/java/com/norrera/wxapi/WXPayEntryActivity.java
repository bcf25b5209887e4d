package com.norrera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norrera.MainApplication;
import com.norrera.common.payment.WxPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls back here (package .wxapi, this name) with the answer to a payment request, which
 * goes to WxPayUtility as a WxPayResult: code 0 paid, -1 failed, -2 cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MainApplication.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayResult result = new WxPayResult();
            result.code = resp.errCode;
            result.msg = resp.errStr;
            EventBus.getDefault().post(result);
        }
        finish();
    }
}
