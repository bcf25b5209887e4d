/*
 * Starts a WeChat payment and returns its outcome to a React Native callback as a JSON-serialized
 * WxPayResult. When WeChat is not installed, the callback gets code -1 at once and nothing is
 * registered. Otherwise payAction registers this object on the default EventBus, stores the
 * callback and sends a PayReq. onWxPayEvent later receives the posted WxPayResult, delivers it and
 * unregisters.
 */
package com.norrera.common.payment;

import com.norrera.MainApplication;
import com.facebook.react.bridge.Callback;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WxPayUtility {
	private String timestamp;
	private Callback callback;

	public void payAction(String content, Callback call) {
		if (!MainApplication.wxapi.isWXAppInstalled()) {
			WxPayResult result = new WxPayResult();
			result.code = -1;
			result.msg = "未安装微信，支付失败";
			Gson gson = new Gson();
			String resultString = gson.toJson(result);
			if (call != null) {
				call.invoke(resultString);
			}
		} else {
			EventBus.getDefault().register(this);
			this.callback = call;
			// If content cannot be parsed, no request is sent and code -1 is reported at once.
			try {
				// Request fields come from the keys appid, partnerid, prepayid, package, noncestr,
				// timestamp and sign; optString gives an empty string for any missing key.
				JSONObject json = new JSONObject(content);
				PayReq req = new PayReq();
				req.appId = json.optString("appid");
				req.partnerId = json.optString("partnerid");
				req.prepayId = json.optString("prepayid");
				req.packageValue = json.optString("package");
				req.nonceStr = json.optString("noncestr");
				req.timeStamp = json.optString("timestamp");
				req.sign = json.optString("sign");
				MainApplication.wxapi.sendReq(req);
			} catch (Exception e) {
				WxPayResult result = new WxPayResult();
				result.code = -1;
				result.msg = "支付信息有误，支付失败";
				onWxPayEvent(result);
			}
		}
	}

	@Subscribe
	public void onWxPayEvent(WxPayResult result) {
		if (result.code == 0) {
		}
		Gson gson = new Gson();
		String resultString = gson.toJson(result);
		// Clearing the callback after one invoke means a later event cannot call it again.
		if (callback != null) {
			callback.invoke(resultString);
			callback = null;
		}
		EventBus.getDefault().unregister(this);
	}
}
