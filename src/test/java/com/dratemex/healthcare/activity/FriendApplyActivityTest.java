/*
 * Exercises FriendApplyActivity on a FriendRequest parsed from JSON by request, with open logging
 * in user 1001 through FriendsServer.login before each build. Accepting and rejecting are checked
 * on screen and also on the server: FriendsServer.result reads back user 1001's friend relations
 * and friend requests. Request ids 303 to 306 select the server's cases. 304 has already been
 * handled, 303 was sent by 1001 itself, and 305 and 306 are pending requests from others.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRequest;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendApplyActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Every request built here is pending (status 0), of type 1, with the same reason and the same
     * sender hospital; only the id and the sender vary.
     */
    private static FriendRequest request(String id, String sender, String senderName) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"status\":\"0\",\"requestSender\":\"" + sender + "\",\"senderName\":\""
                + senderName + "\",\"receiverName\":\"张三\",\"requestReason\":\"请加我\",\"senderHospitalName\":\"省中医院\",\"type\":\"1\"}",
                FriendRequest.class);
    }

    /**
     * The request goes in as the friendRequest extra, and 1001 is always the logged-in user, so a
     * sender of 1001 puts the screen on the sender's side.
     */
    private static FriendApplyActivity open(FriendRequest request) {
        FriendsServer.login("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendApplyActivity.class).putExtra("friendRequest", request);
        return Robolectric.buildActivity(FriendApplyActivity.class, intent).setup().get();
    }

    /**
     * Polls because the toast only appears once the server has answered the click.
     */
    private static void awaitToast(final String text) {
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
    }

    /**
     * Reads the text of a TextView by id; the cast fails if the id names some other view type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** C7 accept: the receiver sees who asks and from where, accepts, and they become friends. */
    @Test
    public void acceptsARequest() throws Exception {
        FriendApplyActivity activity = open(request("305", "2006", "吴医生"));
        assertEquals("吴医生", text(activity, R.id.friend_name));
        assertEquals("省中医院", text(activity, R.id.come_from));
        // handle is visible for a request sent by someone else and gone for the sender's own
        // request, as the last test checks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handle).getVisibility());

        activity.findViewById(R.id.friend_agree).performClick();
        awaitToast("已成为好友");
        // After a successful accept the activity sets RESULT_OK and then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Read back from the server: 2006 must now appear among user 1001's friend relations.
        assertTrue(FriendsServer.result("users/findFriendRelations.html?userId=1001").contains("\"friendId\":\"2006\""));
    }

    /** C7 reject: the request is stored as rejected and no friend is added. */
    @Test
    public void rejectsARequest() throws Exception {
        FriendApplyActivity activity = open(request("306", "2007", "郑某"));
        activity.findViewById(R.id.friend_reject).performClick();
        awaitToast("已拒绝");
        assertTrue(activity.isFinishing());
        // After rejection the request list holds 306 with status 1, and 2007 must not have become
        // a friend.
        assertTrue(FriendsServer.result("addDoctorFriend/getFriendRequests.html?userId=1001").contains("{\"id\":\"306\",\"status\":\"1\""));
        assertFalse(FriendsServer.result("users/findFriendRelations.html?userId=1001").contains("\"friendId\":\"2007\""));
    }

    /** A request already handled elsewhere is refused: the screen stays open and shows the server's reason. */
    @Test
    public void aHandledRequestCannotBeAcceptedAgain() {
        // The server refuses 304 as already handled; its reason is appended to the failure toast,
        // and the screen stays open.
        FriendApplyActivity activity = open(request("304", "2005", "周医生"));
        activity.findViewById(R.id.friend_agree).performClick();
        awaitToast("添加好友失败：该申请已处理");
        assertFalse(activity.isFinishing());
    }

    /** The sender of a pending request only sees that it waits. */
    @Test
    public void theSenderSeesItWaiting() {
        // The sender 1001 is the logged-in user, so the status shows waiting and no handling
        // buttons appear.
        FriendApplyActivity activity = open(request("303", "1001", "张三"));
        assertEquals("等待接受", text(activity, R.id.status));
        assertEquals(View.GONE, activity.findViewById(R.id.handle).getVisibility());
        // id_back_home closes the screen without answering the request.
        activity.findViewById(R.id.id_back_home).performClick();
        assertTrue(activity.isFinishing());
    }
}
