/*
 * Runs an Alipay payment for a React Native callback and reports the outcome as a JSON string.
 * payAction stores the callback, then calls the blocking PayTask.payV2 on a new thread using
 * MainActivity.instance. The pay thread posts the result map to mHandler, whose handleMessage maps
 * the result status to a code and message and invokes the stored callback. The callback is a
 * single shared field, so a result goes to whichever callback the latest payAction stored.
 */
package com.norrera.common.payment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.norrera.MainActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AlipayUtility {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	private com.facebook.react.bridge.Callback callback;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Status mapping: 9000 sends code "0", 4000 and any unlisted status send "-1",
				// 6001 sends "1", and 8000 invokes no callback at all.
				HashMap<String, String> result = new HashMap<String, String>();
				Gson gson = new Gson();

				AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
				// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					result.put("code", "0");
					result.put("msg", "支付成功");
					String resultString = gson.toJson(result);
					callback.invoke(resultString);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// "支付结果确认中"
					} else if (TextUtils.equals(resultStatus, "4000")) {
						// "订单支付失败"
						result.put("code", "-1");
						result.put("msg", "支付失败");
						String resultString = gson.toJson(result);
						callback.invoke(resultString);
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// "用户取消支付"
						result.put("code", "1");
						result.put("msg", "用户取消支付");
						String resultString = gson.toJson(result);
						callback.invoke(resultString);
					} else {
						// 其它值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						// "订单支付失败"
						result.put("code", "-1");
						result.put("msg", "支付失败");
						String resultString = gson.toJson(result);
						callback.invoke(resultString);
					}
				}
				break;
			}
			case SDK_AUTH_FLAG: {
			}
			default:
				break;
			}
		};
	};

	public void payAction(String content, com.facebook.react.bridge.Callback call) {
		callback = call;
		final String orderInfo = content; // 订单信息
		// The result map comes back through a Message whose what is SDK_PAY_FLAG, the only case
		// that handleMessage acts on.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MainActivity.instance);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.e("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
