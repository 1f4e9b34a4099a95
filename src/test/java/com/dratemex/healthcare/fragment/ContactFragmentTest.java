/*
 * Drives the contact tab of MainActivity against the server started through Host. Before each
 * test, login() sets a user in GlobalVar, builds the activity and clicks the tab. The assertions
 * then read group counts, list rows, started intents and toasts. The groups fill asynchronously,
 * so the first test waits on groups four to six before reading the rest. A second test calls
 * ExpandAdapter directly to check row reuse, and a third follows the add-doctor popup to the
 * scanner and to the search page.
 */
package com.dratemex.healthcare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.view.ExpandAdapter;
import com.dratemex.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    /**
     * Rebuilt by login() before every test, so no test sees another test's screen.
     */
    private MainActivity activity;

    @BeforeClass
    public static void server() {
        // Started once for the whole class, before any activity is built.
        Host.startServer();
    }

    @Before
    public void login() {
        // GlobalVar.users must be set before the activity is built, since user id 1001 later
        // appears in the doctor-page URL.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\",\"user_phone\":\"13800000001\",\"projectCodeType\":\"1\"}", Users.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the contact tab is what brings up the doctor groups.
        activity.findViewById(R.id.tab_contact).performClick();
    }

    /** C1: the six groups fill through their chain of requests; rows open a chat, or say the doctor is not registered. */
    @Test
    public void doctorsLoadInSixGroups() {
        // Only groups four, five and six are awaited, with a limit of 15000 ms. Groups one to
        // three are then read without waiting, which relies on them having filled by the time the
        // others have.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(count(R.id.group_count_five)) && "2".equals(count(R.id.group_count_six))
                        && "1".equals(count(R.id.group_count_fourth));
            }
        }, 15000));
        assertEquals("2", count(R.id.group_count_first));
        assertEquals("2", count(R.id.group_count_second));
        assertEquals("1", count(R.id.group_count_third));

        // Expanding the first group gives its list rows to read. The row is built through the
        // adapter with no convertView.
        activity.findViewById(R.id.group_item_layout_first).performClick();
        ListView first = (ListView) activity.findViewById(R.id.list_first);
        assertEquals("王医生", ((TextView) first.getAdapter().getView(0, null, first).findViewById(R.id.item_name)).getText());
        // A click on row 0 starts a chat intent with scheme rong whose targetId is that doctor's
        // id, 2001.
        first.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("2001", chat.getData().getQueryParameter("targetId"));

        Host.settle(500);
        ListView six = (ListView) activity.findViewById(R.id.list_six);
        // Row 1 of the sixth group belongs to an unregistered doctor and only shows a toast. Row 0
        // opens a chat with 2006 and stores that doctor's phone in GlobalVar.callPhone.
        six.performItemClick(null, 1, 1);
        assertEquals("该医生未注册", ShadowToast.getTextOfLatestToast());
        six.performItemClick(null, 0, 0);
        assertEquals("2006", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("13900002006", GlobalVar.callPhone);

        ListView five = (ListView) activity.findViewById(R.id.list_five);
        // The fifth group's first photo URL is expected to be GlobalVar.imageUrl followed by
        // head/2005.png.
        assertEquals(GlobalVar.imageUrl + "head/2005.png", ((Healthmodel) five.getAdapter().getItem(0)).getPhotourl());
    }

    /** A reused row drops the earlier doctor's avatar and shows its own level badge. */
    @Test
    public void aReusedRowShowsOnlyItsOwnDoctor() {
        // Two doctors: the first has a photo URL and an empty level, the second has an empty photo
        // and a level string.
        ArrayList<Healthmodel> doctors = new Gson().fromJson("[{\"Photourl\":\"" + GlobalVar.imageUrl
                + "hospitalLogo/0539_0001.png\",\"doc_level\":\"\"},{\"Photourl\":\"\",\"doc_level\":\"主任医师\"}]",
                new TypeToken<ArrayList<Healthmodel>>() {}.getType());
        ExpandAdapter adapter = new ExpandAdapter(activity, doctors);
        // Row 0 is built without a convertView. The wait passes once the head image is no longer
        // the doctor_head resource, meaning the photo has been applied, with a limit of 10000 ms.
        View row = adapter.getView(0, null, null);
        final ImageView head = (ImageView) row.findViewById(R.id.img_head);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.doctor_head;
            }
        }, 10000));

        // Passing the same row back as convertView reuses it for the second doctor. Its empty
        // photo must reset the head to doctor_head, and its level must set the rank_bg_start
        // background.
        adapter.getView(1, row, null);
        assertEquals(R.drawable.doctor_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rank_bg_start, shadowOf(row.findViewById(R.id.item_detail).getBackground()).getCreatedFromResId());
    }

    /** C2: the add menu scans a doctor's code (opening the doctor page) or opens the doctor search page. */
    @Test
    public void addDoctorByScanOrSearch() {
        // The add button shows a popup; its child 0 starts the scanner and child 1 opens search.
        activity.findViewById(R.id.imb_addFriend).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A scan result whose text ends in blys2003 leads to the doctor page for id 2003, with
        // user id 1001 appended to the URL.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://code/blys2003"));
        assertEquals(GlobalVar.httpUrl + "consult/toDoctorDetail.action?doctorId=2003&userId=1001",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));

        activity.findViewById(R.id.imb_addFriend).performClick();
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        assertEquals(GlobalVar.httpUrl + "doctor/enterDoctorSearch.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * Reads a group count label as text; the counts are compared as strings such as "2".
     */
    private String count(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
