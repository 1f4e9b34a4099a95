/*
 * Tests moving a friend between groups on ContactInfoActivity against the stub server. Each test
 * logs in as user 1001 with FriendsServer, opens the screen with a FriendRelation built from JSON
 * and waits until the group list holds four entries. Picking a group must then end in a success or
 * a failure toast. On success a broadcast tells the contacts tab, and the server's friend list
 * shows the new group.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.widget.ListView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRelation;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private static FriendRelation friend(String friendId, String groupId, String groupName) {
        // Builds the relation as the server would send it, with group type 101 for every friend.
        // The values are pasted in unescaped, so they must not contain quotes.
        return new Gson().fromJson("{\"friendId\":\"" + friendId + "\",\"groupId\":\"" + groupId + "\",\"groupName\":\"" + groupName
                + "\",\"groupType\":\"101\"}", FriendRelation.class);
    }

    /** C3: the friend's group is checked; picking another moves the friend there and tells the contacts tab. */
    @Test
    public void movesTheFriendToTheChosenGroup() throws Exception {
        FriendsServer.login("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
                .putExtra("friend", friend("1003", "2", "家人"));
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_data);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 4;
            }
        }, 10000));
        // The friend's current group is the checked row: friend 1003 in group 2 shows 家人 checked.
        assertEquals("家人", list.getItemAtPosition(list.getCheckedItemPosition()));

        // Position 2 is group 3, 同事, as the server list then shows.
        shadowOf(list).performItemClick(2);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier broadcasts do not matter.
        assertEquals("change.friend.group.patient", sent.get(sent.size() - 1).getAction());
        assertTrue(FriendsServer.result("users/findFriendRelations.html?userId=1001")
                .contains("{\"friendId\":\"1003\",\"friendName\":\"王五\",\"groupId\":\"3\",\"groupName\":\"同事\""));

        // and back to the group the screen opened with
        ShadowToast.reset();
        // Position 1 is group 2, the friend's starting group, so the server data is left as it
        // was.
        shadowOf(list).performItemClick(1);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        assertTrue(FriendsServer.result("users/findFriendRelations.html?userId=1001")
                .contains("{\"friendId\":\"1003\",\"friendName\":\"王五\",\"groupId\":\"2\",\"groupName\":\"家人\""));

        activity.findViewById(R.id.finish).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A friend the server does not know cannot be moved: the screen says so and broadcasts nothing. */
    @Test
    public void aRefusedMoveSaysItFailed() {
        FriendsServer.login("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
                .putExtra("friend", friend("9999", "1", "我的医生"));
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_data);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 4;
            }
        }, 10000));
        // Counting broadcasts before the click lets the test show that the refused move sent none.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        shadowOf(list).performItemClick(1);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
