/*
 * Robolectric tests for the recharge amount screen, opened with a Patient for card C10001 at
 * hospital H001 as user 1001. The pay helper types an amount and presses the payment button.
 * Invalid amounts produce a toast and start nothing. A valid amount opens Pay2WebViewActivity for
 * a result, and that page shows an unavailable-service notice and finishes both screens on the
 * abort URL. The screen loads the amount due and the balance from the server on open, so the
 * second test waits for them before reading.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeDetailActivityTest {
    private RechargeDetailActivity activity;

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void open() {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        // The patient is built from JSON with Gson, so only these four fields are set.
        Patient patient = new Gson().fromJson("{\"hisOutPatId\":\"OP1001\",\"patientName\":\"张三\",\"hisCardCode\":\"C10001\",\"hospitalCode\":\"H001\"}", Patient.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeDetailActivity.class).putExtra("patient", patient);
        activity = Robolectric.buildActivity(RechargeDetailActivity.class, intent).setup().get();
    }

    private void pay(String amount) {
        ((EditText) activity.findViewById(R.id.et_recharge_money)).setText(amount);
        activity.findViewById(R.id.rd_payment).performClick();
    }

    /** The amount must be a whole number of yuan from 1 to 2000. */
    @Test
    public void amountRules() {
        // Each invalid input below is answered by a toast right away. The last toast is read right
        // after each click.
        pay("");
        assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
        pay("1.5");
        assertEquals(activity.getString(R.string.recharge_notcontaindecimal_amount), ShadowToast.getTextOfLatestToast());
        pay("0");
        assertEquals(activity.getString(R.string.recharge_min_amount), ShadowToast.getTextOfLatestToast());
        pay("2001");
        assertEquals(activity.getString(R.string.recharge_max_amount), ShadowToast.getTextOfLatestToast());
        // This value is larger than an int can hold, and it still gets the maximum message and not
        // a parse failure.
        pay("99999999999");
        assertEquals(activity.getString(R.string.recharge_max_amount), ShadowToast.getTextOfLatestToast());
        // A bare minus sign gets the minimum message.
        pay("-");
        assertEquals(activity.getString(R.string.recharge_min_amount), ShadowToast.getTextOfLatestToast());
        // Host.settle(300) gives any late start time to happen before the check that none of the
        // six attempts opened the payment page.
        Host.settle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** D7: balance and amount due, then the payment page, which is not available; the recharge reads back unpaid. */
    @Test
    public void balanceThenPaymentPage() throws Exception {
        final TextView due = (TextView) activity.findViewById(R.id.rd_daijiaofei);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The due amount is empty until the server replies, so the first non-empty text
                // marks the load.
                return due.getText().length() > 0;
            }
        }, 10000));
        assertEquals("179.5元", due.getText().toString());
        assertEquals("500.0元", ((TextView) activity.findViewById(R.id.rd_yue)).getText().toString());

        pay("100");
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                return next[0] != null;
            }
        }, 10000));
        // The chosen amount is passed to the payment page as the string extra "payhtmlkeycome".
        assertEquals("100", next[0].intent.getStringExtra("payhtmlkeycome"));
        Pay2WebViewActivity page = Robolectric.buildActivity(Pay2WebViewActivity.class, next[0].intent).setup().get();
        android.webkit.WebView wv = (android.webkit.WebView) page.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("支付服务不可用"));
        // Loading the abort URL finishes the payment page and the recharge screen.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, GlobalVar.httpUrl + "trade/abort.html");
        assertTrue(page.isFinishing());
        assertTrue(activity.isFinishing());
        // The page consumes the back key, since onKeyDown returns true.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
        // Any other URL is handed to a new activity as its data, not loaded in the WebView.
        assertEquals("http://other.example/", shadowOf(page).getNextStartedActivity().getDataString());
        // The server's outpatient prepay record for user 1001 lists the 100-yuan recharge as
        // unpaid.
        assertTrue(PayMethodActivityTest.fetch("patientOutPrepayRecord/jumpToPatOutRecord.html?userId=1001").contains("100元 未支付"));
    }
}
