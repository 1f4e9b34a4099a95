/*
 * Opens the daily-knowledge screens with a starting week and day placed in the shared BaikeList.
 * The tests step the day with tv_cut and tv_add and wait for each title fetched from the server.
 * BaikeList is cleared before each test, so an empty list stands for the dashboard having left no
 * week. Both screens refuse to step below week 3 day 0 and show a toast instead. NutritionActivity
 * is checked the same way, with its own titles and its own toast.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.BlPPwKnowledge;

import org.junit.Before;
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
public class BaikeActivityTest {

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Before
    public void reset() {
        // BaikeList.run() is the shared list the screens take their start from. Clearing it keeps
        // one test's week out of the next.
        BaikeList.run().clear();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 5000 ms for tv_title to contain the text, because the title arrives after a
     * request and a direct read could see the old one. The title doubles as the failure message.
     */
    static void awaitTitle(final Activity activity, final String title) {
        assertTrue(title, Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_title).contains(title);
            }
        }, 5000));
    }

    /** G3: starts at the dashboard's week and day, steps across the week end, and stops at week 3 day 0. */
    @Test
    public void knowledgeOfTheDayStepsAndStopsAtWeekThree() {
        // Week 3 day 1 is one step above the lower limit, so the first tv_cut reaches week 3 and
        // the second is refused.
        BlPPwKnowledge start = new BlPPwKnowledge();
        start.setWeeks("3");
        start.setDays("1");
        BaikeList.run().add(start);
        BaikeActivity activity = Robolectric.buildActivity(BaikeActivity.class).setup().get();
        assertTrue(text(activity, R.id.TV_date).endsWith("孕3周+1天"));
        awaitTitle(activity, "孕3周+1天 孕早期：受精卵着床");
        activity.findViewById(R.id.tv_cut).performClick();
        // At day 0 the date text ends with the week alone, with no +day part.
        assertTrue(text(activity, R.id.TV_date).endsWith("孕3周"));
        activity.findViewById(R.id.tv_cut).performClick();
        assertEquals("孕三周之前不提供孕期知识", ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.TV_date).endsWith("孕3周"));

        // The same BlPPwKnowledge object is still in BaikeList, so changing it sets the start of
        // the next activity.
        start.setWeeks("12");
        start.setDays("2");
        activity = Robolectric.buildActivity(BaikeActivity.class).setup().get();
        awaitTitle(activity, "孕12周+2天 ");
        activity.findViewById(R.id.tv_add).performClick();
        awaitTitle(activity, "孕12周3天：准备第一次产检");
        // Days 4 to 6 stay in week 12. The step from day 6 to day 7 rolls over: 12 weeks plus 7
        // days is 13 weeks plus 0 days.
        for (int day = 4; day <= 7; day++) {
            activity.findViewById(R.id.tv_add).performClick();
            awaitTitle(activity, day < 7 ? "孕12周+" + day + "天 " : "孕13周+0天 孕早期：早孕反应");
        }
        assertTrue(text(activity, R.id.TV_date).endsWith("孕13周"));
    }

    /** G4: nutrition (pw_type 2) from the bridge starts at week 3 day 0 when the dashboard left nothing. */
    @Test
    public void nutritionFromTheBridgeStartsAtWeekThree() {
        NutritionActivity activity = Robolectric.buildActivity(NutritionActivity.class).setup().get();
        assertTrue(text(activity, R.id.TV_date).endsWith("孕3周"));
        awaitTitle(activity, "营养课堂：补充叶酸");
        // The content WebView must have been loaded through loadDataWithBaseURL with utf-8 as its
        // encoding.
        assertEquals("utf-8", shadowOf((WebView) activity.findViewById(R.id.tv_knowledgecontent)).getLastLoadDataWithBaseURL().encoding);
        activity.findViewById(R.id.tv_cut).performClick();
        assertEquals("怀孕三周之前不提供营养知识", ShadowToast.getTextOfLatestToast());
        // One step up from week 3 day 0 gives week 3 day 1.
        activity.findViewById(R.id.tv_add).performClick();
        assertTrue(text(activity, R.id.TV_date).endsWith("孕3周+1天"));
    }
}
