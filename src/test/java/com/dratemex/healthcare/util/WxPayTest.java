package com.dratemex.healthcare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dratemex.healthcare.activity.PayWebViewActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    static final String PAY_INFO = "{\"appid\":\"wx1\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"partnerid\":\"p\","
            + "\"prepayid\":\"wx-prepay-1\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** D10: a WeChat order is refused by the server, so nothing goes to WeChat. */
    @Test
    public void wechatOrderIsRefused() {
        WXAPIFactory.setSupportApiForTests(0x22000001);
        Activity activity = Robolectric.setupActivity(Activity.class);
        WxPay.wxPay(activity, activity, "ORDER1", "0.01", "1", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Host.settle(1500);
        assertTrue(WXAPIFactory.sentForTests().isEmpty());
        WXAPIFactory.setSupportApiForTests(0);
    }

    /** Pay parameters reach WeChat only when a recent enough WeChat is installed. */
    @Test
    public void payRequestNeedsWechat() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WXAPIFactory.setSupportApiForTests(0);
        WxPay.wechatPay(activity, activity, PAY_INFO);
        assertEquals("您没有安装微信或者微信版本太低", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.sentForTests().isEmpty());

        WXAPIFactory.setSupportApiForTests(0x22000000);
        WxPay.wechatPay(activity, activity, PAY_INFO);
        assertTrue(WXAPIFactory.sentForTests().isEmpty());

        WXAPIFactory.setSupportApiForTests(0x22000001);
        WxPay.wechatPay(activity, activity, PAY_INFO);
        assertEquals("wx-prepay-1", WXAPIFactory.sentForTests().get(0).prepayId);
        assertEquals("Sign=WXPay", WXAPIFactory.sentForTests().get(0).packageValue);
        WXAPIFactory.setSupportApiForTests(0);
    }

    /** D10: Utils.goAlipay opens the Alipay cashier page the server returns. */
    @Test
    public void goAlipayOpensTheCashier() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        Utils.goAlipay(activity, "{\"tradeInfo\":[{\"id\":\"D1001\",\"type\":\"drug\"}],\"hospitalCode\":\"F01\",\"patientId\":\"P1001\"}");
        final Intent[] next = new Intent[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000));
        assertEquals(PayWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("html").contains("支付服务不可用"));
    }
}
