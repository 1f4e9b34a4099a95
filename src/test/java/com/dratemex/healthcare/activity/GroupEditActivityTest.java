/*
 * Drives GroupEditActivity for user 1002 through adding groups, deleting a custom group and
 * refusing bad input. open fetches the friend relations the server holds at that moment and passes
 * them in as the friends extra. addGroup opens the add dialog, types into its first EditText and
 * confirms. rows reads the names of the rows currently laid out. Results are checked through
 * toasts, the list, the application's last broadcast, the friends cache file and fresh server
 * reads.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRelation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupEditActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Both fields are set by open, which every test calls first.
     */
    private GroupEditActivity activity;
    private ListView list;

    /** Opens the screen with user 1002's friends as the server has them now. */
    private void open() throws Exception {
        FriendsServer.login("1002");
        // The TypeToken gives Gson the generic list type, so each element is parsed as a
        // FriendRelation.
        ArrayList<FriendRelation> friends = new Gson().fromJson(FriendsServer.result("users/findFriendRelations.html?userId=1002"),
                new TypeToken<ArrayList<FriendRelation>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEditActivity.class).putExtra("friends", friends);
        activity = Robolectric.buildActivity(GroupEditActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        // A short settle so that the list has laid out its rows before rows() reads its children.
        Host.settle(100);
    }

    /**
     * Counts laid-out children and not adapter items, so rows that are not laid out would be
     * missing from the names.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    /**
     * Returns what Host.await reports for the latest toast matching text; callers wrap it in
     * assertTrue.
     */
    private boolean awaitToast(final String text) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null; this is how
     * addGroup reaches the dialog's text field.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling the main looper runs the work the confirm click posted. Refusal toasts are therefore
     * already shown when the caller checks them.
     */
    private void addGroup(String name) {
        activity.findViewById(R.id.ll_add_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** C4 add: the new group is created on the server, the rows reload and the friends cache is rewritten. */
    @Test
    public void addsAGroup() throws Exception {
        open();
        assertTrue(rows().contains("我的医生"));
        addGroup("复查小组");
        assertTrue(awaitToast("创建成功"));
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().contains("复查小组");
            }
        }, 10000));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast from the application must be the group-change action.
        assertEquals("change.friend.group.patient", sent.get(sent.size() - 1).getAction());
        // The cache file is named by user id plus _friend_cache.msun in the app's files directory
        // and holds a Java-serialized object. Converting it to JSON lets the new group be searched
        // for as text.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), "1002_friend_cache.msun")));
        String cached = new Gson().toJson(in.readObject());
        in.close();
        // The new group must be in the cache with groupType 101.
        assertTrue(cached.contains("\"groupName\":\"复查小组\",\"groupType\":\"101\""));

        // a name with a space and an ampersand reaches the server whole
        addGroup("家属 & 朋友");
        // Only the row reload is awaited here; toast, broadcast and cache were already checked for
        // the first add.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows().contains("家属 & 朋友");
            }
        }, 10000));

        activity.findViewById(R.id.ib_back).performClick();
        // Back sets RESULT_OK and finishes the screen.
        assertEquals(GroupEditActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** C4 delete: after the warning a custom group goes, and its friends move to 未分组. */
    @Test
    public void deletesACustomGroup() throws Exception {
        open();
        // The remove control is reached by the group's index in rows(), which is also its child
        // index in the list.
        list.getChildAt(rows().indexOf("病友")).findViewById(R.id.click_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The warning dialog must appear, with this text, before anything is deleted.
        assertEquals("删除该分组后，组内联系人将移至未分组。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitToast("删除成功"));
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows().contains("病友");
            }
        }, 10000));
        // Friend 1004, who was in the deleted group, must now be in 未分组, whose group id is 14.
        assertTrue(FriendsServer.result("users/findFriendRelations.html?userId=1002")
                .contains("{\"friendId\":\"1004\",\"friendName\":\"赵六\",\"groupId\":\"14\",\"groupName\":\"未分组\""));
    }

    /** An empty or existing name is refused before any request; a default group cannot be deleted. */
    @Test
    public void refusesEmptyAndDuplicateNamesAndDefaultGroups() throws Exception {
        open();
        // Row count taken before the refused attempts, compared again at the end.
        int groups = list.getChildCount();
        // A name of only spaces counts as empty.
        addGroup("  ");
        assertEquals("请填写分组名称", ShadowToast.getTextOfLatestToast());
        addGroup("我的医生");
        assertEquals("已存在分组[我的医生],请重新输入", ShadowToast.getTextOfLatestToast());
        // Dialog count taken before pressing remove on a default group; the same count afterwards
        // means that no warning dialog opened.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        list.getChildAt(rows().indexOf("我的医生")).findViewById(R.id.click_remove).performClick();
        assertEquals("默认分组不允许删除", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        // Settling gives any reload time to happen before the row count is compared.
        Host.settle(300);
        assertEquals(groups, list.getChildCount());
        // The server's group list must not contain the blank name.
        assertFalse(FriendsServer.result("users/getGroupsById.html?userId=1002").contains("\"  \""));
    }
}
