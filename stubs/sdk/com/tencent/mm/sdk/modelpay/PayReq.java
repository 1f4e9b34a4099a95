/*
 * Stand-in for the WeChat open SDK's PayReq (com.tencent.mm.sdk.modelpay), written for this project: the
 * fields of a payment request the app fills.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
