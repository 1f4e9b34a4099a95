/*
 * Starts a WeChat app payment for an order. wxPay records the order in GlobalVar, registers a
 * WeChat API handle and shows a progress dialog. It then picks a server ordering endpoint from the
 * bmorzj code and posts the trade id, fee and, for some codes, the card number as JSON. When the
 * reply reports success, the dialog is dismissed and wechatPay parses the returned signing fields
 * into a PayReq, sending it to the WeChat app if the installed version is new enough. The static
 * api and dialog fields are shared between a call and its callbacks, so a later call replaces the
 * ones held by an earlier one.
 */
package com.dratemex.healthcare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Trade;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay {
    /**
     * Set by wxPay; wechatPay only creates its own handle when this is still null.
     */
    private static IWXAPI api;
    /**
     * Each call to wxPay overwrites this, and the HTTP callbacks dismiss whichever dialog is
     * current when they run.
     */
    private static AlertDialog dialog;
    private static ProgressBar mProgress;

    /**
     * 微信支付，根据bmorzj选择下单接口
     */
    public static void wxPay(final Activity currentActivity, final Context context, final String orderNo, final String totle_fee, final String bmorzj, final String cardNo) {

        // Kept in GlobalVar so the order, its business code and the calling activity outlive this
        // call, since the payment finishes asynchronously.
        GlobalVar.payActivity = currentActivity;
        GlobalVar.orderNo = orderNo;
        GlobalVar.bmorzj = bmorzj;

        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The dialog shows an animated progress bar from dialogview and stays up until one of the
        // post callbacks dismisses it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                currentActivity);
        builder.setTitle("正在下单中...请勿操作");
        View v = LayoutInflater.from(currentActivity).inflate(
                R.layout.dialogview, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                currentActivity, R.anim.loading_animation);
        mProgress.startAnimation(hyperspaceJumpAnimation);
        builder.setView(v);

        dialog = builder.create();
        dialog.show();
        // Stays empty when bmorzj matches none of the codes below, for example "10", and is then
        // posted as is.
        String urlNext = "";
        Trade wxPayTrade = new Trade();
        // Each business code selects its own ordering endpoint. Codes 4, 8 and 9 also set the card
        // number, and codes 13 and 14 build on TXUrl instead of httpUrl.
        if(bmorzj.equals("1")){
            urlNext = GlobalVar.httpUrl + "wechatPayment/sumbmitpayment.html";
        } else if(bmorzj.equals("2")){
            urlNext = GlobalVar.httpUrl + "bmydWeChatAppPayment/sumbmitpayment.html";
        } else if(bmorzj.equals("3")){
            urlNext = GlobalVar.httpUrl + "pOutWeChatApp/pOutpayment.html";
        } else if(bmorzj.equals("4")){
            urlNext = GlobalVar.httpUrl + "drugDetailWeChatAppPay/sumbmitpayment.html";
            wxPayTrade.setCardNo(cardNo);
        } else if(bmorzj.equals("5")){
            urlNext = GlobalVar.httpUrl + "appointConsultPayController/apointConsultWeChat.html";
        } else if(bmorzj.equals("6")){
            urlNext = GlobalVar.httpUrl + "physicalWeChatPay/sumbmitpayment.html";
        } else if(bmorzj.equals("7")){
            urlNext = GlobalVar.httpUrl + "residentHealth/yueSaoWeChatPay.html";
        } else if(bmorzj.equals("8")){
            urlNext = GlobalVar.httpUrl + "inspectWeChatPayController/sumbmitpayment.html";
            wxPayTrade.setCardNo(cardNo);
        } else if(bmorzj.equals("9")){
            urlNext = GlobalVar.httpUrl + "pacsWeChatAppPay/sumbmitpayment.html";
            wxPayTrade.setCardNo(cardNo);
        } else if (bmorzj.equals("13")){
            //胎心
            urlNext = GlobalVar.TXUrl + "rentfetalheart/toPayment.action";
        } else if (bmorzj.equals("14")){
            //胎心2
            urlNext = GlobalVar.TXUrl + "fetalbeats/BlPFetalheartmonitor/fetalheartPay.action";
        }
        wxPayTrade.setTradeId(orderNo);
        wxPayTrade.setTotalFee(totle_fee);
        // The request body is the Gson form of this Trade, carrying the order number as tradeId
        // and the fee as totalFee.
        String json = new Gson().toJson(wxPayTrade);
        Utils.post(context, urlNext, json,
                new AsyncTaskInterface.OnHttpCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result, Boolean isSucess,
                                          String msg) {
                        // On success, result must be the JSON with the WeChat signing fields that
                        // wechatPay reads.
                        if (isSucess) {
                            dialog.dismiss();
                            Log.d("result==start", "支付信息:result=" + result + "msg" + msg);
                            try {
                                // A reply missing a field throws JSONException, which is only
                                // printed; the dialog is already gone and the user sees no
                                // message.
                                wechatPay(currentActivity, context, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            dialog.dismiss();
                            Log.d("result==fail", "获取订单信息失败");
                            Toast.makeText(context, "获取订单信息失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    // Network failure and cancellation only close the dialog, with no toast.
                    @Override
                    public void onFailure(HttpException exception,
                                          String strMsg) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled() {
                        dialog.dismiss();
                    }
                });


    }


    /**
     * Copies appid, noncestr, package, partnerid, prepayid, timestamp and sign from the server
     * reply into a PayReq. The casts on get() require noncestr, package, partnerid and prepayid to
     * be JSON strings; otherwise a ClassCastException is thrown.
     */
    protected static void wechatPay(Activity currentActivity, Context context, String content) throws JSONException {

        PayReq payReq = new PayReq();
        JSONObject json = new JSONObject(content);

        payReq.appId = json.getString("appid");
        payReq.nonceStr = (String) json.get("noncestr");
        payReq.packageValue = (String) json.get("package");
        payReq.partnerId = (String) json.get("partnerid");
        payReq.prepayId = (String) json.get("prepayid");
        payReq.timeStamp = json.getString("timestamp");
        payReq.sign = json.getString("sign");


        // Only reached without a prior wxPay call; the handle is then registered with the appId
        // taken from the reply.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, payReq.appId);
            api.registerApp(payReq.appId);
        }

        // 微信支持支付的最低API版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // When the check fails, only a toast is shown and no request is sent.
        if (!isPaySupported) {
            Toast.makeText(context, "您没有安装微信或者微信版本太低", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // sendReq hands the request to the WeChat app, and this method does not wait for the
            // payment result.
            api.sendReq(payReq);
            Toast.makeText(context, "正在加载,请稍后...", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
