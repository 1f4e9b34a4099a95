/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this project.
 * Billing: WeChat is not installed here, so the API level is 0 and nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** The API level of an installed WeChat (0: not installed). */
    private static int supportApi = 0;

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
                return supportApi > 0;
            }
        };
    }
}
