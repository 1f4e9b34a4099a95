/*
 * Robolectric tests for the payment history list, run against the local HTTP server that
 * Host.startServer brings up once for the class. Each test sets GlobalVar.users before it builds
 * the activity, and the user id picks which records come back: 1001 has a paid registration fee on
 * the default server, and 1002 has nothing. The second test answers with its own two-record reply
 * from PayActivityTest.answering and stops that server in a finally block, so it is shut down even
 * when an assertion fails.
 */
package com.dratemex.healthcare.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, because every test here loads its records over
        // HTTP.
        Host.startServer();
    }

    /** D6: a paid record shows its head, line, green status and total; a user without records sees the empty text. */
    @Test
    public void showsRecordsOrEmpty() throws Exception {
        // This must be set before setupActivity so the screen asks for user 1001's records.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        PaymentHistoryActivity activity = Robolectric.setupActivity(PaymentHistoryActivity.class);
        // PayActivityTest.filled finds the list by its resource name and hands it back with rows
        // to read, so getChildAt(0) is the newest record shown.
        ListView rows = PayActivityTest.filled(activity, "lv_showHistoryList");
        List<String> texts = Host.visibleTexts(rows.getChildAt(0));
        assertTrue(texts.toString(), texts.contains("第一人民医院") && texts.contains("挂号费") && texts.contains("总额:5.0元"));
        TextView state = (TextView) rows.getChildAt(0).findViewById(R.id.ph_chufangzhuangtai);
        assertEquals("支付成功", state.getText().toString());
        // The status must be drawn in the greentext colour resource as well as carry the success
        // text.
        assertEquals(activity.getResources().getColor(R.color.greentext), state.getCurrentTextColor());

        // A second activity is built for user 1002; it is final because the anonymous Callable
        // below reads it.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1002\"}", Users.class);
        final PaymentHistoryActivity empty = Robolectric.setupActivity(PaymentHistoryActivity.class);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty text only shows once the load has finished, so it is polled for up to
                // 10000 ms instead of being checked right after setup.
                return empty.findViewById(R.id.tv_showNull).getVisibility() == View.VISIBLE;
            }
        }, 10000));
    }

    /** A record without a state shows no status, not the status of the record above it. */
    @Test
    public void aRecordWithoutStateShowsNoStatus() throws Exception {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        // The first record has state 2 and the second has an empty recordState string; the
        // one-element array receives the request body, which this test does not check.
        HttpServer server = PayActivityTest.answering("{\"success\":true,\"msg\":\"\",\"result\":["
                + "{\"payrecordMainId\":\"1\",\"chargeName\":\"挂号费\",\"amount\":\"5\",\"recordState\":\"2\"},"
                + "{\"payrecordMainId\":\"2\",\"chargeName\":\"血常规\",\"amount\":\"20\",\"recordState\":\"\"}]}", new String[1]);
        try {
            PaymentHistoryActivity activity = Robolectric.setupActivity(PaymentHistoryActivity.class);
            ListView rows = PayActivityTest.filled(activity, "lv_showHistoryList");
            // Row 1 is the record with the empty state, so its status view must hold an empty
            // string.
            assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.ph_chufangzhuangtai)).getText().toString());
        } finally {
            PayActivityTest.stop(server);
        }
    }
}
