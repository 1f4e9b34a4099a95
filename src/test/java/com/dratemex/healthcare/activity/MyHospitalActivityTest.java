/*
 * Drives the followed-hospitals screen under Robolectric against a shared test server. Each test
 * logs a user in and builds the activity, then polls until the asynchronous load reaches the views
 * before it asserts. One test checks the rows, the page a row opens and the back button. Another
 * checks the hint for a user who follows nothing, and the last drives the hospital adapter
 * directly to check a recycled row's logo.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.HospitalAdaper;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SortModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHospitalActivityTest {

    /**
     * Runs once before any test in the class, so all tests here share one server.
     */
    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** The followed hospitals, with the logo under httpUrl; a row opens the hospital's home page. */
    @Test
    public void showsTheFollowedHospitalsAndOpensOne() {
        HospitalActivityTest.logIn("1001");
        MyHospitalActivity activity = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.myhospital);
        // The list fills after setup, so the row count is polled with a limit of 10000 rather than
        // read at once.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }, 10000));
        // Row 1 is the second of the two rows, and its logo URL is expected as httpUrl followed by
        // a hospitalLogo path.
        SortModel second = (SortModel) list.getAdapter().getItem(1);
        assertEquals("兰山区人民医院", second.getName());
        assertEquals(GlobalVar.httpUrl + "hospitalLogo/0539_0005.png", second.getImageurl());

        // Clicking row 1 must start a page whose URL extra carries that row's hospital code and
        // the logged-in user, 1001.
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0539_0005&userId=1001",
                page.getStringExtra("URL"));
        activity.findViewById(R.id.ib_back_home).performClick();
        assertTrue(activity.isFinishing());
    }

    /** No followed hospital shows the hint. */
    @Test
    public void noFollowedHospitalShowsTheHint() {
        HospitalActivityTest.logIn("1002");
        final MyHospitalActivity activity = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.textview).getVisibility() == View.VISIBLE;
            }
        }, 10000));
    }

    /** A reused row shows the default picture until its own hospital's logo has loaded, not the earlier one's. */
    @Test
    public void aReusedRowDropsTheEarlierLogo() {
        // User 1002 follows nothing, as the previous test shows, so here the activity only
        // supplies a context and a parent list for the separate adapter.
        HospitalActivityTest.logIn("1002");
        MyHospitalActivity activity = Robolectric.buildActivity(MyHospitalActivity.class).setup().get();
        List<SortModel> hospitals = new ArrayList<SortModel>();
        for (String logo : new String[]{"hospitalLogo/0539_0005.png", "hospitalLogo/none.png"}) {
            SortModel hospital = new SortModel();
            hospital.setImageurl(GlobalVar.httpUrl + logo);
            hospitals.add(hospital);
        }
        final ListView list = (ListView) activity.findViewById(R.id.myhospital);
        final HospitalAdaper adapter = new HospitalAdaper(activity, hospitals, list);
        // Inflating row 0 and then passing the same view back as convertView reproduces how a
        // ListView recycles rows.
        final View row = adapter.getView(0, null, list);
        final ImageView image = (ImageView) row.findViewById(R.id.image_head);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getView runs again on each poll so the adapter rebinds row 0. The loop ends once
                // the drawable no longer comes from hospital_default, which means the first logo
                // has arrived.
                adapter.getView(0, row, list);
                return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.hospital_default;
            }
        }, 10000));

        // Rebinding the same view to hospital 1 must reset it to the default drawable at once,
        // instead of keeping hospital 0's logo.
        adapter.getView(1, row, list);
        assertEquals(R.drawable.hospital_default, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
