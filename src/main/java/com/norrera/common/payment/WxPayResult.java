/*
 * Payment outcome that WxPayUtility serializes with Gson and passes to its callback.
 */
package com.norrera.common.payment;

public class WxPayResult {
	public int code;
	public String msg;
	public String payTime;
	public String tradeNo;
}
