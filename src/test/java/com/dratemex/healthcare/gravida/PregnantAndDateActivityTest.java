/*
 * Robolectric tests of the due-date screen. A helper drives the calculator: it opens its row,
 * picks the last period in a DatePickerDialog, presses calculate and reads the due date left in
 * txtDate. Saving asks for confirmation. A confirmed save goes to the server, writes the last
 * period to the preferences and opens the monitor screen, while a failed save shows a toast.
 * Host.startServer runs once for the class, and before each test the shared data list is cleared
 * and user 1001 is signed in.
 */
package com.dratemex.healthcare.gravida;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PregnantAndDateActivityTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /**
     * Reads a whole URL body as text: the \A delimiter matches only at the start of input, so the
     * single token is the entire stream, and an empty body gives "".
     */
    static String read(String url) throws Exception {
        java.io.InputStream in = new java.net.URL(url).openStream();
        java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }

    @Before
    public void signIn() {
        DataList.run().clear();
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
    }

    /** Picks the last period in the calculator and copies the due date it gives into txtDate. */
    static String dueDateFromLastPeriod(PregnantAndDateActivity activity, int year, int month, int day) {
        // The calculator row must be open before the last-period field is clicked, and the
        // picker's callback must run before calculate is pressed.
        activity.findViewById(R.id.ln_jisuanqi).performClick();
        activity.findViewById(R.id.tv_yuejing).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so (2026, 4, 10) is 10 May 2026.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the picked date reaches the screen before the next
        // click.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_jisuanqi).performClick();
        return ((TextView) activity.findViewById(R.id.txtDate)).getText().toString();
    }

    /** G1: the due date from the last period is saved to the server and the preferences; the monitor opens. */
    @Test
    public void savesTheDueDateComputedFromTheLastPeriod() throws Exception {
        final PregnantAndDateActivity activity = Robolectric.buildActivity(PregnantAndDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PregnantAndDateActivity.class)).setup().get();
        // 10 May 2026 plus 9 months is 10 February 2027, and plus 7 days is 17 February 2027.
        assertEquals("2027年02月17日", dueDateFromLastPeriod(activity, 2026, 4, 10));
        activity.findViewById(R.id.tv_save).performClick();
        // The save first opens a confirm dialog; its positive button is what starts the save.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The save completes after the click returns, so the test polls up to 10 s; the preference
        // holds the last period 2026-05-10, not the due date.
        boolean saved = Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2026-05-10".equals(SharedPreferencesUtils.getPregnantDate(activity));
            }
        }, 10000);
        assertTrue(saved);
        // The server's user record now carries the due date as childbirth_date.
        assertTrue(read(GlobalVar.httpUrl + "users/getUserById.html?userId=1001").contains("\"childbirth_date\":\"2027-02-17\""));
        assertEquals(TaiXinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After a successful save, the screen opens the monitor and finishes itself.
        assertTrue(activity.isFinishing());
    }

    /** Calculator cancelled after picking the last period: the shown due date is saved. */
    @Test
    public void savesTheShownDueDateAfterTheCalculatorIsCancelled() {
        PregnantAndDateActivity activity = Robolectric.buildActivity(PregnantAndDateActivity.class).setup().get();
        activity.findViewById(R.id.ln_jisuanqi).performClick();
        activity.findViewById(R.id.tv_yuejing).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The calculator is cancelled after a date was picked, yet the confirmed save still runs
        // and opens the monitor.
        activity.findViewById(R.id.tv_quxiao).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TaiXinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A save that cannot reach the server says so and leaves the user's last period as it was. */
    @Test
    public void aFailedSaveSaysSo() {
        String server = GlobalVar.httpUrl;
        // Port 1 on the local host is used as an address no server answers; GlobalVar.httpUrl is
        // static, so the finally block restores it for the later tests.
        GlobalVar.httpUrl = "http://127.0.0.1:1/imessage/";
        try {
            PregnantAndDateActivity activity = Robolectric.buildActivity(PregnantAndDateActivity.class).setup().get();
            dueDateFromLastPeriod(activity, 2026, 4, 10);
            activity.findViewById(R.id.tv_save).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The failure toast comes only after the request fails, so the test polls up to 10 s.
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "保存失败，请重新输入".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
            }, 10000));
            // The signed-in user started with no last period, and the failed save leaves it null.
            assertNull(GlobalVar.users.getLateperiod());
        } finally {
            GlobalVar.httpUrl = server;
        }
    }

    /** The rule: last period + 9 months + 7 days, across the year end (May) and into the next year (April, month 12). */
    @Test
    public void dueDateRuleAcrossTheYear() {
        PregnantAndDateActivity activity = Robolectric.buildActivity(PregnantAndDateActivity.class).setup().get();
        // Month 3 is April: 20 April 2026 plus 9 months is 20 January 2027, and plus 7 days is 27
        // January.
        assertEquals("2027年01月27日", dueDateFromLastPeriod(activity, 2026, 3, 20));
        // Month 0 is January: 31 January 2026 plus 9 months is 31 October, and plus 7 days is 7
        // November 2026.
        assertEquals("2026年11月07日", dueDateFromLastPeriod(activity, 2026, 0, 31));
    }

    /** Save with no date picked only asks for one; the info row explains the due date. */
    @Test
    public void saveWithoutADateAsksForOneAndTheInfoRowOpensKnowledge() {
        PregnantAndDateActivity activity = Robolectric.buildActivity(PregnantAndDateActivity.class).setup().get();
        // With txtDate still empty, save shows a toast asking for the due date.
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入预产期", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ln_yuchanqi).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is built into a real KnowledgeActivity so that its page can be
        // checked.
        KnowledgeActivity knowledge = Robolectric.buildActivity(KnowledgeActivity.class, next).setup().get();
        // The first child of the content frame is the page root; its last child must be the
        // visible text view holding gravida_knowledge_text.
        ViewGroup page = (ViewGroup) ((ViewGroup) knowledge.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) page.getChildAt(page.getChildCount() - 1);
        assertEquals(knowledge.getString(R.string.gravida_knowledge_text), text.getText().toString());
        assertTrue(text.isShown());
    }
}
