/*
 * Stand-in for the Alipay app SDK's PayTask (com.alipay.sdk.app), written for this project. Billing: no
 * payment is made; payV2 answers "not paid" (resultStatus 6001, cancelled by the user) unless test code has
 * set an answer with setResultForTests.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** The payment's outcome: resultStatus, result and memo. Unpaid unless a test set another answer. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (testResult != null) {
            return new HashMap<String, String>(testResult);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }

    /** For tests only: the answer payV2 gives (null: unpaid). */
    public static void setResultForTests(Map<String, String> result) {
        testResult = result;
    }
}
