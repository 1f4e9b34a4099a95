/*
 * Robolectric tests of the pregnancy dashboard, which is opened with extra "last" set to a date
 * some days before today. The tests read the week label and wait through Host for the knowledge,
 * nutrition and check texts, which arrive after the screen opens. They then click the stepping and
 * navigation views and check the started intents and toasts. Before each test, the two shared
 * lists are cleared and user 1001 is signed in.
 */
package com.dratemex.healthcare.gravida;

import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PregnantActivityTest {

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Before
    public void reset() {
        // Cleared so each test starts from empty lists.
        DataList.run().clear();
        BaikeList.run().clear();
        // A user with only an id; the history URL asserted later carries userId=1001 from it.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
    }

    /** Opens the dashboard as the bridge does: extra "last" = the last period, daysAgo days before today. */
    static PregnantActivity open(int daysAgo, String[] lastPeriod) {
        // lastPeriod is filled for the caller: slot 0 holds the last period in yyyy-MM-dd, the
        // form the extra uses, and slot 1 holds that date plus 84 days in the 年月日 form that begins
        // the check text.
        Calendar lmp = Calendar.getInstance();
        lmp.add(Calendar.DAY_OF_MONTH, -daysAgo);
        lastPeriod[0] = new SimpleDateFormat("yyyy-MM-dd").format(lmp.getTime());
        // The calendar already sits on the last period, so adding 84 days reaches the first check
        // date; with daysAgo 45, that is 39 days from today.
        lmp.add(Calendar.DAY_OF_MONTH, 84);
        lastPeriod[1] = new SimpleDateFormat("yyyy年MM月dd日").format(lmp.getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PregnantActivity.class).putExtra("last", lastPeriod[0]);
        // setup runs create, start and resume, so the week label is already filled when open
        // returns.
        return Robolectric.buildActivity(PregnantActivity.class, intent).setup().get();
    }

    static String text(PregnantActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** G2: week and day since the last period, the day's knowledge, nutrition and next check; stepping; the buttons. */
    @Test
    public void showsTheWeekAndTheDaysTitlesAndSteps() {
        String[] lmp = new String[2];
        final PregnantActivity activity = open(45, lmp);
        // 45 days is 6 full weeks and 3 days, hence 孕6周3天.
        assertTrue(text(activity, R.id.TV_date).endsWith("孕6周3天"));
        // These texts arrive after the screen opens, so the test polls up to 5 s until all three
        // are present.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_baike).contains("孕早期：受精卵着床")
                        && text(activity, R.id.tv_nutrtion).contains("营养课堂：补充叶酸")
                        && text(activity, R.id.tv_check).contains("产检重点：");
            }
        }, 5000));
        // the first check is 84 days after the last period, and week 6 asks for the 12-week check
        assertEquals(lmp[1] + "\n产检重点：建档、B超核对孕周、血常规、尿常规", text(activity, R.id.tv_check));

        // tv_add moves the shown day forward by one, from day 3 to day 4 of week 6.
        activity.findViewById(R.id.tv_add).performClick();
        assertTrue(text(activity, R.id.TV_date).endsWith("孕6周4天"));
        activity.findViewById(R.id.textView).performClick();
        assertEquals(BaikeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.LN_zixun).performClick();
        assertEquals(NutritionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.TV_tixing).performClick();
        assertEquals(CheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ln_taixin).performClick();
        Intent monitor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaiXinActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor screen receives the date label's text unchanged as extra "datas".
        assertEquals(text(activity, R.id.TV_date), monitor.getStringExtra("datas"));
        activity.findViewById(R.id.im_historys).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getStringExtra("URL").endsWith("toJumpBlPFetalheartmonitor.html?userId=1001&clientType=0"));
    }

    /** Before week 3 there is no knowledge, and the day count does not go below 0. */
    @Test
    public void beforeWeekThreeAndTheFloor() {
        // With the last period set to today, the count is 0 days and the week is below 3.
        final PregnantActivity activity = open(0, new String[2]);
        assertTrue(text(activity, R.id.TV_date).endsWith("孕0天"));
        // the next check comes back from the server before this test ends
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_check).contains("产检重点：");
            }
        }, 5000));
        assertEquals("孕期知识将从三周开始更新", text(activity, R.id.tv_baike));
        // Clicking the knowledge text before week 3 repeats the same message as a toast.
        activity.findViewById(R.id.tv_baike).performClick();
        assertEquals("孕期知识将从三周开始更新", ShadowToast.getTextOfLatestToast());
        // Stepping back from day 0 is refused with a toast.
        activity.findViewById(R.id.tv_cut).performClick();
        assertEquals("孕期不能小于0", ShadowToast.getTextOfLatestToast());
        // getDateDays takes the later date first and returns the days between them; the second
        // date has a one-digit month, so both forms parse: 1 to 15 March is 14 days.
        assertEquals(14, PregnantActivity.getDateDays("2026年03月15日", "2026年3月1日"));
    }
}
