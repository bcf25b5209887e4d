/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt here): no payment is made.
 * It answers unpaid (resultStatus "4000") unless a test's own call sets the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String answer = "4000";

    /** For tests only: the resultStatus that payV2 answers from now on. */
    public static void setResultStatusForTest(String resultStatus) {
        answer = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
