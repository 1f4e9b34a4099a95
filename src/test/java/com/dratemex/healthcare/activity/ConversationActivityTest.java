/*
 * Drives ConversationActivity under Robolectric against the server Host starts once for the class.
 * The tests enter through BaiLingApplication's start helpers and build the activity from the
 * intent that was started. GlobalVar.zxtype decides between a consultation chat with the rating
 * plugin and a plain chat, and a Turkish default locale is covered too. Each chat's title in txt1
 * arrives from the server after setup, so it is polled for. findList and findText walk the decor
 * view to reach the message list and the plus panel. login runs before each test and resets users,
 * zxtype, EndPlugin and MainActivity.context; zxid is left as the last test set it.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.application.BaiLingApplication;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.Callable;

import host.Host;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    /**
     * Refetched before each test; the start helpers launch their intents on it, which is why
     * shadowOf(app) is where the next started activity is read.
     */
    private Application app;

    @BeforeClass
    public static void server() {
        // Started once per class and shared by all three tests, since each of them needs the
        // server's answer for the chat title.
        Host.startServer();
    }

    @Before
    public void login() {
        app = RuntimeEnvironment.getApplication();
        // Only user_id and user_phone are filled; the rest of Users keeps Gson's defaults. The id
        // 1001 is what the current chat user and the doctor-detail URL must carry.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\",\"user_phone\":\"13800000001\"}", Users.class);
        // An empty zxtype is the plain-chat case, which the second test also restores before its
        // plain run.
        GlobalVar.zxtype = "";
        GlobalVar.EndPlugin = "0";
        MainActivity.context = app;
    }

    /** C8: the rong:// intent the app builds opens the chat: title from the server, stop panel, message clicks. */
    @Test
    public void opensFromTheBuiltIntent() {
        // This only records a started intent on app; the activity exists once Robolectric builds
        // it from that intent below.
        BaiLingApplication.startConversation_jieshu(app, Conversation.ConversationType.PRIVATE, "2003", "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest maps this intent to
        // ConversationActivity, not merely that some intent was sent.
        assertEquals(ConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // The title comes back from the server asynchronously, so the condition is handed to
        // Host.await with a bound of 10000 instead of being read once.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "孙医生".equals(((TextView) activity.findViewById(R.id.txt1)).getText().toString());
            }
        }, 10000));
        // what the user sends carries the user's own id, not the doctor's
        assertEquals("1001", RongIM.getInstance().getCurrentUserInfo().getUserId());
        // In the chat opened by startConversation_jieshu, the input bar ext_main_bar is gone and
        // ln_stop is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.ext_main_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_stop).getVisibility());

        // a doctor's "检查申请" message opens the charge list near here
        TextMessage text = new Gson().fromJson("{\"content\":\"检查申请：胸部CT\",\"extra\":\"8801\"}", TextMessage.class);
        // Injected as a message from 2003, so with an empty chat it becomes row 0 of the list.
        RongIM.getInstance().getRongIMClient().receiveMessage(Message.obtain("2003", Conversation.ConversationType.PRIVATE, text));
        ListView list = findList(activity.getWindow().getDecorView());
        // getView builds a fresh row for position 0, and performItemClick hands it to the list's
        // item listener the way a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The expected URL is GlobalVar.httpUrl plus the charge-list path, the current
        // longitude_latitude as position, and the message's extra 8801 as id.
        assertEquals(GlobalVar.httpUrl + "reqPacs/getChargeListByPosition.html?position=" + GlobalVar.longitude_latitude
                + "&id=8801", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        // a drug advice without its extra opens nothing
        TextMessage advice = new Gson().fromJson("{\"content\":\"用药建议：硝苯地平\"}", TextMessage.class);
        RongIM.getInstance().getRongIMClient().receiveMessage(Message.obtain("2003", Conversation.ConversationType.PRIVATE, advice));
        // Row 1 is the second injected message; because it has no extra, no activity may start, so
        // getNextStartedActivity returns null.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One click both starts the doctor detail page for doctor 2003 and user 1001 and finishes
        // the chat.
        activity.findViewById(R.id.lv_rm_go).performClick();
        assertEquals(GlobalVar.httpUrl + "consult/toDoctorDetail.html?doctorId=2003&userId=1001",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }

    /** C10: a picture/text consultation gets the rate plugin, which closes the chat once rated; a plain chat has none. */
    @Test
    public void theConsultationKindPicksThePlugins() {
        // zxtype 1 marks a picture/text consultation, and zxid 5001 reappears as the id in the
        // rating URL below.
        GlobalVar.zxtype = "1";
        GlobalVar.zxid = "5001";
        BaiLingApplication.startConversation_tuwen(app, Conversation.ConversationType.PRIVATE, "2003", "");
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // rc_switch_layout is gone here but visible in the plain chat below; this is one visible
        // difference between the two kinds.
        assertEquals(View.GONE, activity.findViewById(R.id.rc_switch_layout).getVisibility());
        // findText only matches shown views, so the rating entry becomes findable only after "+"
        // opens the extension panel.
        findText(activity.getWindow().getDecorView(), "+").performClick();
        findText(activity.getWindow().getDecorView(), "评价").performClick();
        // The rating page is started for a result. Feeding RESULT_OK back through receiveResult is
        // what makes the chat finish.
        Intent rate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GlobalVar.httpUrl + "appointEvaluateController/goAppointConsultEvaluate.action?id=5001",
                rate.getStringExtra("URL"));
        shadowOf(activity).receiveResult(rate, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // zxtype is global, so it is cleared before the plain chat is built or that chat would
        // open as a consultation again.
        GlobalVar.zxtype = "";
        BaiLingApplication.startConversation(app, Conversation.ConversationType.PRIVATE, "2001", "");
        ConversationActivity plain = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.rc_switch_layout).getVisibility());
        findText(plain.getWindow().getDecorView(), "+").performClick();
        // null means that no shown TextView labelled with the rating text exists anywhere in the
        // decor view, even with the panel open.
        assertNull(findText(plain.getWindow().getDecorView(), "评价"));
    }

    /** The chat opens under a Turkish locale too, where "private" upper-cases with a dotted I. */
    @Test
    public void opensUnderATurkishLocale() {
        // Saved so that the finally block can restore the JVM-wide default, which later tests rely
        // on.
        Locale locale = Locale.getDefault();
        // Set before the intent is built, so building the intent and parsing the conversation type
        // inside the activity both run under Turkish case rules.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            BaiLingApplication.startConversation(app, Conversation.ConversationType.PRIVATE, "2001", "");
            final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // Seeing the fetched title proves that the activity resolved the conversation and its
            // target under this locale.
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "王医生".equals(((TextView) activity.findViewById(R.id.txt1)).getText().toString());
                }
            }, 10000));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null if the tree
     * has none. The tests rely on the chat's message list being that first ListView.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first like findList, but a match needs exact text and isShown(), which is false if the
     * view or any ancestor is hidden. A hidden match is passed over and the search goes on; null
     * means no shown match.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
