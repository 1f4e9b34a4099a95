/*
 * Robolectric tests for the list of unpaid charges and for the pre-pay, confirm and pay flow that
 * starts from it. Before each test, open sets user 1001, starts the list with the patient and
 * hospital extras, and keeps the activity and its ListView in fields. The helpers sum and toggle
 * read the total and tick a row, and settle presses the settle button and returns the next started
 * intent. The default server bill has a 5.0 registration fee in row 0, a prescription worth 36.5
 * split over rows 1 and 2, and a 20.0 charge in row 3, 61.5 in all. One test answers with its own
 * bill and checks the JSON that pre-pay and payment send.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.PaymentListModel;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentListActivityTest {
    /**
     * Rebuilt by open before every test, and rebuilt again when a test calls open after swapping
     * the server.
     */
    private PaymentListActivity activity;
    private ListView list;

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void open() throws Exception {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentListActivity.class)
                .putExtra("hiscardCode", "C10001").putExtra("patientId", "P1001").putExtra("outPatId", "OP1001")
                .putExtra("hospitalCode", "H001").putExtra("userSysId", "1001");
        activity = Robolectric.buildActivity(PaymentListActivity.class, intent).setup().get();
        // The list is found by its resource name "listView1" once PayActivityTest.filled has it
        // ready.
        list = PayActivityTest.filled(activity, "listView1");
    }

    private String sum() {
        // The total as the screen formats it, such as "61.5" or "5.0".
        return ((TextView) activity.findViewById(R.id.pl_sumMoney)).getText().toString();
    }

    private void toggle(int row) {
        // populateItems lays out the rows so getChildAt(row) returns a real view. This runs before
        // every click because a tick can change the adapter's rows.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.pl_checkbox).performClick();
    }

    /**
     * Pre-pay, then the screen the caller sees next (started by startActivity). It is taken from the
     * list that startActivityForResult also fills, so a later wait there sees only newer starts.
     */
    private Intent settle() {
        activity.findViewById(R.id.pl_jiesuan).performClick();
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both start kinds land in one queue, so this polls until the pre-pay reply has
                // started the next screen.
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                return next[0] != null;
            }
        }, 10000));
        assertEquals(-1, next[0].requestCode);
        return next[0].intent;
    }

    /** Prescription lines go together, others alone; registration fees stay; select-all restores everything. */
    @Test
    public void selectionRules() {
        // Everything starts ticked: 5.0 + 36.5 + 20.0 = 61.5.
        assertEquals("61.5", sum());
        toggle(1);
        // Unticking row 1 drops its whole prescription, rows 1 and 2 together: 61.5 - 36.5 = 25.0.
        assertEquals("25.0", sum());
        toggle(3);
        // Row 3 stands alone: 25.0 - 20.0 = 5.0, which leaves only the registration fee.
        assertEquals("5.0", sum());
        // Row 0's checkbox is not clickable, so the registration fee cannot be unticked.
        assertFalse(list.getChildAt(0).findViewById(R.id.pl_checkbox).isClickable());

        CheckBox all = (CheckBox) activity.findViewById(R.id.pl_removeAll);
        // The first click ticks every row again. The second unticks all but the fee, so 5.0
        // remains.
        all.performClick();
        assertEquals("61.5", sum());
        all.performClick();
        assertEquals("5.0", sum());

        Intent detail = settle();
        // Only the lines still ticked reach the detail screen, as the serialized "PaymentList"
        // extra.
        List<PaymentListModel> chosen = (List<PaymentListModel>) detail.getSerializableExtra("PaymentList");
        assertEquals(1, chosen.size());
        assertEquals("挂号费", chosen.get(0).getChargeName());
    }

    /** Tapping one line of a prescription and then another line of it takes the prescription off and back on. */
    @Test
    public void aPrescriptionTogglesFromAnyOfItsLines() {
        // Row 1 takes the prescription off, 25.0. Row 2 is in the same prescription, so tapping it
        // puts all 36.5 back, 61.5.
        toggle(1);
        assertEquals("25.0", sum());
        toggle(2);
        assertEquals("61.5", sum());
    }

    /** A bill with a line without charge type and a bracket in a name is listed; pre-pay and payment send its hospital and the total shown. */
    @Test
    public void anOddBillIsSettledAsShown() throws Exception {
        // PayActivityTest.answering fills this slot with the latest request body, which lets the
        // test read what pre-pay and payment sent.
        final String[] sent = new String[1];
        HttpServer server = PayActivityTest.answering("{\"success\":true,\"msg\":\"\",\"result\":["
                + "{\"AutoId\":\"B0\",\"PresCode\":\"\",\"ChargeType\":\"\",\"ChargeId\":\"6000\",\"Amount\":\"2.2\"},"
                + "{\"AutoId\":\"B1\",\"PresCode\":\"RX9\",\"ChargeType\":\"1\",\"ChargeId\":\"6001\",\"ChargeName\":\"维生素B[1]片\",\"Amount\":\"1.1\"}]}", sent);
        try {
            // open is called again so the list loads from this server's bill and not from the
            // default one.
            open();
            assertTrue(Host.visibleTexts(list.getChildAt(1)).contains("维生素B[1]片"));
            assertEquals("3.3", sum());
            Intent detailIntent = settle();
            // The pre-pay body must carry the hospital code from the intent and the total shown on
            // the screen.
            assertTrue(sent[0], sent[0].contains("\"hospitalCode\":\"H001\"") && sent[0].contains("\"payAmount\":\"3.3\""));

            PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class, detailIntent).setup().get();
            detail.findViewById(R.id.pld_submitButton).performClick();
            // Payment runs after the pre-pay, so this waits until the captured body is the one
            // carrying totalFee.
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sent[0].contains("totalFee");
                }
            }, 10000));
            assertTrue(sent[0], sent[0].contains("\"totalFee\":\"3.3\""));
        } finally {
            PayActivityTest.stop(server);
        }
    }

    /** D5: settle everything, confirm on the detail screen, reach the cashier; the pre-pay record reads back unpaid. */
    @Test
    public void settleConfirmAndPay() {
        Intent detailIntent = settle();
        // settle only returns a plain start, so the class name shows the detail screen came next.
        assertEquals(PaymentDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The pre-pay's mainId travels to the detail screen and then on to the cashier. It is
        // checked again below.
        String mainId = detailIntent.getStringExtra("mainId");
        assertNotNull(mainId);
        PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class, detailIntent).setup().get();
        assertEquals("61.5元", ((TextView) detail.findViewById(R.id.pld_sumMoney)).getText().toString());

        detail.findViewById(R.id.pld_submitButton).performClick();
        // Confirming on the detail screen finishes the list screen behind it.
        assertTrue(activity.isFinishing());
        final ShadowActivity shadowDetail = shadowOf(detail);
        final ShadowActivity.IntentForResult[] cashier = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                cashier[0] = shadowDetail.getNextStartedActivityForResult();
                return cashier[0] != null;
            }
        }, 10000));
        // The cashier is opened for a result with request code 1024 and the same mainId.
        assertEquals(1024, cashier[0].requestCode);
        assertEquals(mainId, cashier[0].intent.getStringExtra("mainId"));

        // The cashier page's success call (a real Alipay payment; the stand-in's page never makes it).
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, cashier[0].intent).setup().get();
        android.webkit.WebView wv = (android.webkit.WebView) pay.findViewById(R.id.wv);
        ((PayWebViewActivity.MyJavaScriptInterface) shadowOf(wv).getJavascriptInterface("hu")).xiang();
        // After the success call the cashier page sets result code 1022, finishes the detail
        // screen and opens the history list.
        assertEquals(1022, shadowOf(pay).getResultCode());
        assertTrue(detail.isFinishing());
        Intent history = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentHistoryActivity.class.getName(), history.getComponent().getClassName());

        final PaymentHistoryActivity records = Robolectric.buildActivity(PaymentHistoryActivity.class, history).setup().get();
        final ListView rows = (ListView) records.findViewById(R.id.lv_showHistoryList);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The history rows arrive asynchronously; the adapter is set once they have been
                // loaded.
                return rows.getAdapter() != null;
            }
        }, 10000));
        shadowOf(rows).populateItems();
        // The new pre-pay record is the last row. The server never saw a payment, so it reads as
        // failed, with the 61.5 total.
        List<String> last = Host.visibleTexts(rows.getChildAt(rows.getChildCount() - 1));
        assertTrue(last.toString(), last.contains("支付失败") && last.contains("总额:61.5元"));
    }
}
