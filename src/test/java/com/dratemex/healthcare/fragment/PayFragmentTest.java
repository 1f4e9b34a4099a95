/*
 * Opens the pay tab of MainActivity for user 1001 and finds the PayFragment among the attached
 * fragments. PayActivityTest.filled then supplies its unpaid and paid lists once they hold rows.
 * An unpaid row leads to NotPayShowActivity. A result delivered to the fragment moves the pager to
 * the paid page, whose rows open SimpleWebviewActivity.
 */
package com.dratemex.healthcare.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.activity.NotPayShowActivity;
import com.dratemex.healthcare.activity.PayActivityTest;
import com.dratemex.healthcare.activity.SimpleWebviewActivity;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** D1 as a tab of the main screen: an unpaid lab bill opens its pay screen, whose success shows the paid page. */
    @Test
    public void billsTab() throws Exception {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_pay).performClick();
        PayFragment fragment = null;
        // The loop keeps the last PayFragment in the manager's list of fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayFragment) {
                fragment = (PayFragment) f;
            }
        }
        ListView unpaid = PayActivityTest.filled(fragment, "listView1");
        // Row 1 of the unpaid list is the lab bill. The click goes to its ll_item_medicalAndPay
        // layout, not to the list item itself.
        unpaid.getChildAt(1).findViewById(R.id.ll_item_medicalAndPay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotPayShowActivity.class.getName(), next.getComponent().getClassName());
        // The regex keeps only the word characters after hisLisReqId=, so the assertion ignores
        // the rest of the URL.
        assertEquals("L2001", next.getStringExtra("url").replaceAll(".*hisLisReqId=(\\w+).*", "$1"));

        // Request code 2048 with result code 2046 is delivered straight to the fragment. The
        // assertion then expects the ViewPager on page 1, the paid list.
        fragment.onActivityResult(2048, 2046, null);
        assertEquals(1, ((ViewPager) fragment.getView().findViewById(R.id.vPager)).getCurrentItem());
        ListView paid = PayActivityTest.filled(fragment, "listView2");
        paid.getChildAt(0).findViewById(R.id.ll_item_medicalAndPay).performClick();
        assertEquals(SimpleWebviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
