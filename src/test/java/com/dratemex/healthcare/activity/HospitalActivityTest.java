/*
 * Tests the hospital picker screen against the server Host.startServer runs: the list sorted by
 * pinyin initial, the letter side bar, keyword and pinyin filtering, the followed and nearby tabs,
 * and what choosing a hospital opens. Each test logs in through logIn, opens the screen with an
 * optional keyWord extra and reads the list through names, which waits for an expected count.
 * Because the screen keeps its choice in static GlobalVar fields, the @After method clears them so
 * that one test's hospital, location or webview flag does not leak into the next.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SortModel;
import com.dratemex.healthcare.view.SideBar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HospitalActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void login() {
        logIn("1001");
        // An empty location makes the nearby tab find nothing unless a test sets coordinates
        // itself.
        GlobalVar.longitude_latitude = "";
    }

    @After
    public void forgetTheChoice() {
        GlobalVar.hospitalCode = "";
        GlobalVar.hospitalName = "";
        GlobalVar.longitude_latitude = "";
        GlobalVar.webview = "0";
    }

    static void logIn(String userId) {
        // Only user 1001 gets projectCodeType "1"; any other id gets an empty one. The JSON is
        // built by concatenation, so the id must not contain quotes.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"" + userId + "\",\"projectCodeType\":\""
                + ("1001".equals(userId) ? "1" : "") + "\"}", Users.class);
    }

    private HospitalActivity open(String keyWord) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HospitalActivity.class);
        // Without a keyWord the screen starts unfiltered, with all nine hospitals.
        if (keyWord != null) {
            intent.putExtra("keyWord", keyWord);
        }
        return Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
    }

    private static List<String> names(final ListView list, final int count) {
        // The wait's result is not checked here; if the count never arrives, the names collected
        // below differ and the caller's assertEquals reports them.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        }, 10000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SortModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** All hospitals, A–Z by pinyin initial with "#" last; the side bar jumps to a letter's first row. */
    @Test
    public void allHospitalsAreSortedAndTheSideBarJumpsToALetter() {
        HospitalActivity activity = open(null);
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        assertEquals("医院", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("北京协和医院", "河东区人民医院", "临沂市人民医院", "临沂市中医医院", "临沂市肿瘤医院",
                "临沂市精神卫生中心", "兰山区人民医院", "沂南县人民医院", "301医院"), names(list, 9));
        // Index 2, 临沂市人民医院, files under L by the pinyin of its first character, while 301医院 starts
        // with a digit and so goes under "#", after all letters.
        assertEquals("L", ((SortModel) list.getAdapter().getItem(2)).getSortLetters());
        assertEquals("#", ((SortModel) list.getAdapter().getItem(8)).getSortLetters());

        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // The bar is split into 27 equal rows, A to Z and then "#"; a y of 24.5 rows falls in the
        // middle of row 24, which is Y, the 25th letter.
        float rowOfY = sideBar.getHeight() / 27f;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, rowOfY * 24.5f, 0));
        TextView dialog = (TextView) activity.findViewById(R.id.dialog);
        assertEquals("Y", dialog.getText().toString());
        Host.settle(100);
        // Position 7, 沂南县人民医院, is the first name under Y, so the jump selects it; the selection is
        // read after Host.settle.
        assertEquals(7, list.getSelectedItemPosition());
    }

    /** The keyword from the home tab fills the filter; typing filters by text anywhere or by the start of the pinyin. */
    @Test
    public void theKeywordFiltersByTextAndByPinyin() {
        HospitalActivity activity = open("人民");
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        TextView filter = (TextView) activity.findViewById(R.id.filter_edit);
        assertEquals("人民", filter.getText().toString());
        assertEquals(Arrays.asList("河东区人民医院", "临沂市人民医院", "兰山区人民医院", "沂南县人民医院"), names(list, 4));

        filter.setText("lan");
        // "lan" matches the start of 兰山区人民医院's pinyin, and "linyishiz" matches the start of both
        // 临沂市中医医院 and 临沂市肿瘤医院, whose fourth syllable begins with z.
        assertEquals(Arrays.asList("兰山区人民医院"), names(list, 1));
        filter.setText("linyishiz");
        assertEquals(Arrays.asList("临沂市中医医院", "临沂市肿瘤医院"), names(list, 2));
        filter.setText("renmin");
        // "renmin" sits in the middle of each 人民医院 name's pinyin, and a pinyin match must start at
        // the beginning of the name, so no row is left.
        assertEquals(0, list.getAdapter().getCount());
        filter.setText("");
        assertEquals(9, names(list, 9).size());
    }

    /** The followed and nearby tabs load their own lists and mark the chosen tab; nearby shows the distance. */
    @Test
    public void theFollowedAndNearbyTabs() {
        HospitalActivity activity = open(null);
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        names(list, 9);

        activity.findViewById(R.id.ll_MyHospital).performClick();
        assertEquals(Arrays.asList("临沂市人民医院", "兰山区人民医院"), names(list, 2));
        // The chosen tab takes the zybackwhite color; once the nearby tab is chosen, the followed
        // tab goes back to white.
        int chosen = activity.getResources().getColor(R.color.zybackwhite);
        assertEquals(chosen, ((ColorDrawable) activity.findViewById(R.id.ll_MyHospital).getBackground()).getColor());

        GlobalVar.longitude_latitude = "118.35,35.06";
        activity.findViewById(R.id.ll_nearbyHospital).performClick();
        List<String> near = names(list, 7);
        assertEquals("临沂市人民医院", near.get(1));
        // With coordinates set, 临沂市人民医院 is second in the nearby list and its subinfo reads 0.0km.
        assertEquals("0.0km", ((SortModel) list.getAdapter().getItem(1)).getSubinfo());
        assertEquals(chosen, ((ColorDrawable) activity.findViewById(R.id.ll_nearbyHospital).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.white),
                ((ColorDrawable) activity.findViewById(R.id.ll_MyHospital).getBackground()).getColor());

        GlobalVar.longitude_latitude = "";
        activity.findViewById(R.id.ll_nearbyHospital).performClick();
        // No list count marks these empty answers, so the test settles for a fixed time before
        // reading the toast and the emptied list.
        Host.settle(1500);
        assertEquals("附近无医院信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // a user who follows none: the server answers null, the tab says so
        logIn("1002");
        activity.findViewById(R.id.ll_MyHospital).performClick();
        Host.settle(1500);
        assertEquals("没有你关注医院的信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A user with a patient opens the hospital's home page and keeps the hospital; one without gets the no-patient page. */
    @Test
    public void choosingAHospitalChecksThePatient() {
        HospitalActivity activity = open("兰山");
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        names(list, 1);
        // Under the keyword 兰山 the only row is 兰山区人民医院, code 0539_0005; the activity starts only
        // after the patient check answers, hence awaitStart.
        shadowOf(list).performItemClick(0);
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        Intent next = awaitStart(shadow);
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0539_0005&userId=1001",
                next.getStringExtra("URL"));
        assertEquals(GeneralActivity.class.getName(), next.getComponent().getClassName());
        // Choosing stores the hospital in GlobalVar, which forgetTheChoice clears after the test.
        assertEquals("0539_0005", GlobalVar.hospitalCode);
        assertEquals("兰山区人民医院", GlobalVar.hospitalName);

        logIn("1002");
        shadowOf(list).performItemClick(0);
        // User 1002 has no patient, so the same tap opens the no-patient page with that user id.
        assertEquals(GlobalVar.httpUrl + "users/jumpToNoUserPatient.html?userId=1002", awaitStart(shadow).getStringExtra("URL"));
    }

    /** A tab switched before the patient check comes back still opens the hospital that was tapped. */
    @Test
    public void theTappedHospitalOpensAfterATabSwitch() {
        HospitalActivity activity = open(null);
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
        names(list, 9);
        shadowOf(list).performItemClick(0);
        // The tab click comes straight after the tap, before the check answers; the URL must still
        // carry 0010_0001 of 北京协和医院, row 0 of the full list, not a row of the followed list.
        activity.findViewById(R.id.ll_MyHospital).performClick();
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0010_0001&userId=1001",
                awaitStart(shadowOf(activity)).getStringExtra("URL"));
        assertEquals("北京协和医院", GlobalVar.hospitalName);
    }

    /** Going home closes the tracked screens and this one. */
    @Test
    public void goHomeClosesTheOpenScreens() {
        android.app.Activity other = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // openedActivitys is the static list of screens that going home closes; a bare Activity is
        // added to see that it gets finished.
        GlobalVar.openedActivitys.add(other);
        HospitalActivity activity = open(null);
        activity.findViewById(R.id.gohome).performClick();
        assertTrue(other.isFinishing());
        assertTrue(activity.isFinishing());
        // Going home sets GlobalVar.webview to "1", which forgetTheChoice puts back to "0".
        assertEquals("1", GlobalVar.webview);
    }

    static Intent awaitStart(final org.robolectric.shadows.ShadowActivity shadow) {
        // The anonymous Callable can only capture final locals, so a one-element array carries the
        // intent out of it.
        final Intent[] started = new Intent[1];
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each awaitStart
                // consumes one started activity and returns null if none starts in time.
                started[0] = shadow.getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000);
        return started[0];
    }
}
