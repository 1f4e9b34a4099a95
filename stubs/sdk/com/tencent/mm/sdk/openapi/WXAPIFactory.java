/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this project.
 * Billing: WeChat is not installed here, so the API level is 0 and nothing is paid; only test code may
 * set an installed API level (setSupportApiForTests) and read the requests sent (sentForTests).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static int supportApi = 0;
    private static final List<PayReq> sent = new ArrayList<PayReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return supportApi > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (supportApi == 0) {
                    return false;
                }
                sent.add(req);
                return true;
            }
        };
    }

    /** For tests only: the API level of an installed WeChat (0: not installed). */
    public static void setSupportApiForTests(int api) {
        supportApi = api;
        sent.clear();
    }

    /** For tests only: the requests sent to WeChat. */
    public static List<PayReq> sentForTests() {
        return sent;
    }
}
