/*
 * Checks the grid in DingdianHospitalActivity for two users logged in through
 * HospitalActivityTest.logIn. For user 1001 the server returns four hospitals; a card shows a name
 * and a grade, and a click opens the hospital's home-page URL. For user 1002 the grid stays at
 * zero items. The first test polls for the data, while the second settles for a fixed time because
 * there is no arrival to wait for.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DingdianHospitalActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** The cadre hospitals in a grid with their grades; a card opens the hospital's home page. */
    @Test
    public void showsTheDesignatedHospitalsAndOpensOne() {
        // 1001 is the user for whom the server returns designated hospitals.
        HospitalActivityTest.logIn("1001");
        // The hideTitle extra becomes the text of tv_title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DingdianHospitalActivity.class).putExtra("hideTitle", "定点医院");
        DingdianHospitalActivity activity = Robolectric.buildActivity(DingdianHospitalActivity.class, intent).setup().get();
        assertEquals("定点医院", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The item count waits for the data, and the child count waits for layout, so
                // findViewByPosition below gets a bound view and not null.
                return grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0;
            }
        }, 10000));
        // Position 2 is the third card; its name, grade and code depend on the order of the
        // server's list.
        View third = grid.getLayoutManager().findViewByPosition(2);
        assertEquals("临沂市肿瘤医院", ((TextView) third.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("三级专科", ((TextView) third.findViewById(R.id.tv_grade)).getText().toString());

        third.performClick();
        // hospitalCode comes from the clicked card and userId from the logged-in user.
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0539_0003&userId=1001",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    /** A user without a cadre type gets no designated hospital: the grid stays empty. */
    @Test
    public void noDesignatedHospitalLeavesTheGridEmpty() {
        HospitalActivityTest.logIn("1002");
        // Built without an intent, so no hideTitle extra is given.
        DingdianHospitalActivity activity = Robolectric.buildActivity(DingdianHospitalActivity.class).setup().get();
        // An empty answer gives nothing to poll for, so the test waits 1500 and then checks that
        // the count is still 0.
        Host.settle(1500);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
