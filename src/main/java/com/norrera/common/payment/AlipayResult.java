package com.norrera.common.payment;

import java.util.Map;

/**
 * The status that PayTask.payV2 answers under "resultStatus": "9000" paid, "8000" waiting for
 * confirmation, "6001" cancelled by the user, anything else failed.
 */
public class AlipayResult {
	private String resultStatus;

	public AlipayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
