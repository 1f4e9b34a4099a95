/*
 * Checks the friend-request screen against the shared test server. FriendsServer.login picks the
 * user, and the activity then loads the requests asynchronously. The tests poll the list until a
 * known row appears, then read the statuses, accept one request in place and open another. A
 * second test uses a user with no requests to check the placeholder.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Finds a row by the name it shows, looking only at the list's current child views. It returns
     * null while the rows are not built or when no row carries that name, which lets the polls
     * below wait on it.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_request_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** C6: the requests load; a pending incoming one is accepted from the list, which then shows it added. */
    @Test
    public void listsRequestsAndAcceptsInline() throws Exception {
        FriendsServer.login("1001");
        NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.NewFriendList);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "钱大夫") != null;
            }
        }, 10000));
        // The other rows must show their own status texts, and the no-request placeholder stays
        // hidden while rows exist.
        assertEquals("等待接受", ((TextView) row(list, "李四").findViewById(R.id.tv_status)).getText().toString());
        assertEquals("已拒绝", ((TextView) row(list, "周医生").findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_request).getVisibility());

        // Accepting works through the row's own ib_handle button. The row is looked up again on
        // every poll, so a row rebound after the change is still found.
        row(list, "钱大夫").findViewById(R.id.ib_handle).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(list, "钱大夫");
                return "已成为好友".equals(ShadowToast.getTextOfLatestToast()) && row != null
                        && "已添加".equals(((TextView) row.findViewById(R.id.tv_status)).getText().toString());
            }
        }, 10000));
        assertEquals(View.GONE, row(list, "钱大夫").findViewById(R.id.ib_handle).getVisibility());
        // The acceptance must also reach the server: user 1001's relations now include friend
        // 2004.
        assertTrue(FriendsServer.result("users/findFriendRelations.html?userId=1001").contains("\"friendId\":\"2004\""));

        // Clicking the body of this row opens FriendApplyActivity with the request serialised
        // under friendRequest, here id 304.
        row(list, "周医生").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendApplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("304", ((FriendRequest) started.getSerializableExtra("friendRequest")).getId());
    }

    /** Without requests the placeholder shows. */
    @Test
    public void noRequestsShowsThePlaceholder() {
        FriendsServer.login("1009");
        final NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.ll_no_request).getVisibility() == View.VISIBLE;
            }
        }, 10000));
    }
}
