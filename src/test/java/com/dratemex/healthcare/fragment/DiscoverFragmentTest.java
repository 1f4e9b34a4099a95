/*
 * Hosts DiscoverFragment in a bare FragmentActivity, with a user and a location set through
 * GlobalVar, and checks its four hospital RecyclerViews against the server's data. shown() waits
 * until a list has an adapter with the expected number of rows and its paired empty-text view is
 * visible or gone to match. GlobalVar.longitude_latitude is cleared after each test because it is
 * static and the lists depend on it. The tests cover full lists and a click through to a hospital
 * page, a reload during a scroll, the empty state, and the search entry.
 */
package com.dratemex.healthcare.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.HospitalActivity;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @After
    public void noLocation() {
        GlobalVar.longitude_latitude = "";
    }

    /** The home tab in a plain activity, as MainActivity hosts it, for a logged-in user. */
    private static FragmentActivity host(String userId, String cadre) {
        // The cadre argument becomes projectCodeType. An empty value with user 1002 is what leaves
        // every list empty in emptyListsShowTheirEmptyTexts.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"" + userId + "\",\"projectCodeType\":\"" + cadre + "\"}", Users.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found under
        // android.R.id.content as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoverFragment()).commitNow();
        return activity;
    }

    /**
     * The condition is: an adapter is set, its item count equals rows, and the empty view is
     * VISIBLE when empty is true or GONE otherwise. A still-null adapter counts as not shown yet.
     * The wait limit is 10000 ms.
     */
    public static boolean shown(final View root, final int listId, final int emptyId, final int rows, final boolean empty) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) root.findViewById(listId);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                        && root.findViewById(emptyId).getVisibility() == (empty ? View.VISIBLE : View.GONE);
            }
        }, 10000);
    }

    /** The four lists fill from the server: cadre, visited (card → org codes → hospitals), followed, nearby. */
    @Test
    public void theFourHospitalListsFill() {
        Host.settle(100); // the application's location fix arrives first
        // The coordinates are set after that fix arrives, so the fragment reads this value.
        GlobalVar.longitude_latitude = "118.35,35.06";
        View root = host("1001", "1").findViewById(android.R.id.content);
        // Expected rows are 4 cadre hospitals, 2 visited, 2 followed and 7 nearby.
        assertTrue(shown(root, R.id.id_recyclerview0, R.id.zanwuHospitals0, 4, false));
        assertTrue(shown(root, R.id.id_recyclerview1, R.id.zanwuHospitals1, 2, false));
        assertTrue(shown(root, R.id.id_recyclerview2, R.id.zanwuHospitals2, 2, false));
        assertTrue(shown(root, R.id.id_recyclerview3, R.id.zanwuHospitals3, 7, false));

        RecyclerView visited = (RecyclerView) root.findViewById(R.id.id_recyclerview1);
        // RecyclerView creates child views only after measure and layout. A 1000 by 400 box is
        // enough for row 0 to be found.
        visited.measure(0, 0);
        visited.layout(0, 0, 1000, 400);
        View row = visited.getLayoutManager().findViewByPosition(0);
        assertEquals("临沂市中医医院", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Clicking a visited hospital starts GeneralActivity with a home-page URL built from the
        // hospital code 0539_0002 and user id 1001.
        row.performClick();
        Intent page = shadowOf((android.app.Activity) root.getContext()).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0539_0002&userId=1001",
                page.getStringExtra("URL"));
    }

    /** Back on the tab, the lists reload; a scroll through a list shown before does not reach the emptied rows. */
    @Test
    public void aListCanBeScrolledWhileItReloads() {
        Host.settle(100);
        GlobalVar.longitude_latitude = "118.35,35.06";
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\",\"projectCodeType\":\"1\"}", Users.class);
        // Built through a controller rather than host(), so the activity can later be paused and
        // resumed.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoverFragment()).commitNow();
        View root = screen.get().findViewById(android.R.id.content);
        assertTrue(shown(root, R.id.id_recyclerview3, R.id.zanwuHospitals3, 7, false));
        RecyclerView nearby = (RecyclerView) root.findViewById(R.id.id_recyclerview3);
        nearby.measure(0, 0);
        // A 400-wide layout leaves rows off screen, which gives the later 600-pixel scroll
        // somewhere to go.
        nearby.layout(0, 0, 400, 400);

        // Pause and resume bring the tab back and start the reload. The scroll comes right after,
        // while the rows may be emptied, and the wait then expects all 7 rows back.
        screen.pause().resume();
        nearby.scrollBy(600, 0);
        assertTrue(shown(root, R.id.id_recyclerview3, R.id.zanwuHospitals3, 7, false));
    }

    /** A user with no hospitals and no location sees each list's empty text. */
    @Test
    public void emptyListsShowTheirEmptyTexts() {
        GlobalVar.longitude_latitude = "";
        // User 1002 with an empty projectCodeType and no coordinates gives zero rows in every
        // list.
        View root = host("1002", "").findViewById(android.R.id.content);
        assertTrue(shown(root, R.id.id_recyclerview0, R.id.zanwuHospitals0, 0, true));
        assertTrue(shown(root, R.id.id_recyclerview1, R.id.zanwuHospitals1, 0, true));
        assertTrue(shown(root, R.id.id_recyclerview2, R.id.zanwuHospitals2, 0, true));
        assertTrue(shown(root, R.id.id_recyclerview3, R.id.zanwuHospitals3, 0, true));
        assertEquals("暂无干部保健重点医院", ((TextView) root.findViewById(R.id.zanwuHospitals0)).getText().toString());
    }

    /** The search button and the keyboard's search action open the hospital list with the trimmed keyword. */
    @Test
    public void searchOpensTheHospitalListWithTheKeyword() {
        GlobalVar.longitude_latitude = "";
        FragmentActivity activity = host("1002", "");
        ShadowActivity shadow = shadowOf(activity);
        EditText word = (EditText) activity.findViewById(R.id.ed_search_word);
        // The spaces around the word show that the keyword is trimmed before it goes into the
        // keyWord extra.
        word.setText(" 人民 ");
        activity.findViewById(R.id.ib_search).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HospitalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("人民", next.getStringExtra("keyWord"));

        word.setText("lan");
        // onEditorAction with IME_ACTION_SEARCH must start the hospital list just as the button
        // does.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("lan", shadow.getNextStartedActivity().getStringExtra("keyWord"));
    }
}
