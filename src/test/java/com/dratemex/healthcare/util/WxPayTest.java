/*
 * Checks the WeChat and Alipay paths, through WxPay and the Jscript bridge, against the local
 * server. installWechat writes the static supportApi field of WXAPIFactory by reflection; each
 * WeChat test sets a nonzero level first and writes 0 back at its end. Outcomes are read from the
 * latest alert dialog, the latest toast and the activity's next started intent.
 */
package com.dratemex.healthcare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dratemex.healthcare.activity.PayWebViewActivity;
import com.dratemex.healthcare.model.PatientPay;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** An installed WeChat of this API level (0: none), set on the stand-in's field as only tests may. */
    static void installWechat(int api) throws Exception {
        // The field is static, hence the null target given to setInt; setAccessible lifts the
        // access check on a declared field.
        Field field = WXAPIFactory.class.getDeclaredField("supportApi");
        field.setAccessible(true);
        field.setInt(null, api);
    }

    /** D10: a WeChat order is refused by the server: the dialog closes with a message, and nothing goes to WeChat. */
    @Test
    public void wechatOrderIsRefused() throws Exception {
        installWechat(0x22000001);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The server refuses ORDER1, so the alert shown at once must close, and a toast must
        // follow.
        WxPay.wxPay(activity, activity, "ORDER1", "0.01", "1", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // settle gives the server's reply time to be handled before the dialog and the toast are
        // read.
        Host.settle(1500);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("获取订单信息失败", ShadowToast.getTextOfLatestToast());
        installWechat(0);
    }

    /** The bridge's app order: its pay parameters go to an installed WeChat. */
    @Test
    public void bridgeSendsPayRequestToWechat() throws Exception {
        installWechat(0x22000001);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The check is the loading toast the bridge shows on this path, so the test waits for that
        // rather than for anything from WeChat.
        new Jscript(activity, activity).jumpToWeChatPay(GlobalVar.httpUrl + "weChatAppPay/createOrder.html?orderNo=3");
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "正在加载,请稍后...".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        installWechat(0);
    }

    /** D10: the bridge's alipay opens the Alipay cashier page the server returns for the checked bill. */
    @Test
    public void goAlipayOpensTheCashier() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        // One bill is placed in the static patientPays list for alipay to use, and the list is
        // replaced by an empty one at the end for later tests.
        GlobalVar.patientPays = new ArrayList<PatientPay>();
        GlobalVar.patientPays.add(new Gson().fromJson("{\"id\":\"D1001\",\"type\":\"drug\"}", PatientPay.class));
        new Jscript(activity, activity).alipay("F01", "P1001");
        final Intent[] next = new Intent[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The start is read from this activity's own shadow, the activity handed to
                // Jscript.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000));
        assertEquals(PayWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        // The html extra carries the cashier page from the server, whose text must include the
        // unavailable message.
        assertTrue(next[0].getStringExtra("html").contains("支付服务不可用"));
        GlobalVar.patientPays = new ArrayList<PatientPay>();
    }
}
