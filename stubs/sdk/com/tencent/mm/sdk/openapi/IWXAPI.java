/*
 * Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi), written for this project: the
 * members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** The API level of the installed WeChat; 0 when WeChat is not installed. */
    int getWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
