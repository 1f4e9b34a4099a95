package com.dratemex.healthcare.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnchashmentBalanceActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** D8: the balance and each transaction with date, amount and note. */
    @Test
    public void showsBalanceAndTransactions() throws Exception {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        EnchashmentBalanceActivity activity = Robolectric.setupActivity(EnchashmentBalanceActivity.class);
        ListView rows = PayActivityTest.filled(activity, "lv_listView");
        assertEquals("128.5元", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(Arrays.asList("2026-12-10 14:20:00", "100元", "第一人民医院  充值"), Host.visibleTexts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2026-12-12 09:05:00", "-21.5元", "备注：无"), Host.visibleTexts(rows.getChildAt(1)));
    }
}
