package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SortModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHospitalActivityTest {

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
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }, 10000));
        SortModel second = (SortModel) list.getAdapter().getItem(1);
        assertEquals("兰山区人民医院", second.getName());
        assertEquals(GlobalVar.httpUrl + "hospitalLogo/0539_0005.png", second.getImageurl());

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
}
