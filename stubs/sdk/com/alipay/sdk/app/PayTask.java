/*
 * Stand-in for the Alipay app SDK's PayTask (com.alipay.sdk.app), written for this project. Billing: no
 * payment is made; payV2 always answers "not paid" (resultStatus 6001, cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The payment's outcome: resultStatus, result and memo; never paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
