/*
 * Checks the balance screen in two setups. Against the shared server, the balance and the first
 * two transaction rows are read through PayActivityTest helpers. Against a one-off server from
 * PayActivityTest.answering, the reply carries a JSON null balance. That test first waits until
 * the request has reached the server, then settles before checking that tv_balance is still empty.
 */
package com.dratemex.healthcare.activity;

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

import java.util.Arrays;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnchashmentBalanceActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** D8: the balance and each transaction with date, amount and note. */
    @Test
    public void showsBalanceAndTransactions() throws Exception {
        // Only user_id is set; the balance request is made for user 1001.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        EnchashmentBalanceActivity activity = Robolectric.setupActivity(EnchashmentBalanceActivity.class);
        // PayActivityTest.filled returns the list named lv_listView, whose first two children are
        // checked.
        ListView rows = PayActivityTest.filled(activity, "lv_listView");
        assertEquals("128.5元", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        // Host.visibleTexts yields a row's shown texts in order: time, amount with 元 appended,
        // then the note. The second row shows a negative amount with its minus sign.
        assertEquals(Arrays.asList("2026-12-10 14:20:00", "100元", "第一人民医院  充值"), Host.visibleTexts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2026-12-12 09:05:00", "-21.5元", "备注：无"), Host.visibleTexts(rows.getChildAt(1)));
    }

    /** A balance the server answers as JSON null leaves the screen as it was. */
    @Test
    public void aNullBalanceShowsNothing() throws Exception {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        // A one-slot array handed to answering; the condition below treats a non-null slot as the
        // activity's request having reached the server.
        final String[] sent = new String[1];
        HttpServer server = PayActivityTest.answering("{\"success\":true,\"result\":{\"balance\":null,\"transaction\":[]},\"msg\":\"\"}", sent);
        try {
            EnchashmentBalanceActivity activity = Robolectric.setupActivity(EnchashmentBalanceActivity.class);
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sent[0] != null;
                }
            }, 10000));
            // A null balance leaves no change to wait for, so a fixed 1000 gives the reply time to
            // be handled before the empty text is checked.
            Host.settle(1000);
            assertEquals("", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        } finally {
            // Called in finally, so it runs even when an assertion above fails.
            PayActivityTest.stop(server);
        }
    }
}
