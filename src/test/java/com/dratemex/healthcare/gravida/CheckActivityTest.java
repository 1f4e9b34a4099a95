/*
 * Checks the prenatal-check schedule that CheckActivity computes from the last menstrual period.
 * The period is given either as a yyyy-MM-dd "moci" extra or as a yyyy年M月d日 "last" extra. It also
 * checks the tips screen, CheckNeiActivity, opened from one check. DataList is cleared before each
 * test. The tips text is fetched, so it is awaited, and the tips screen finishes itself when
 * CheckNeiList is empty.
 */
package com.dratemex.healthcare.gravida;

import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Before
    public void reset() {
        DataList.run().clear();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** G5: the 13 check dates from the last period (bridge extra "moci"), and the tips of one check. */
    @Test
    public void checkDatesAndTheTipsOfOneCheck() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("moci", "2026-01-01");
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        // Each date is the last period plus the week count times 7 days: 12 weeks is 84 days, 36
        // weeks 252, 39 weeks 273 and 40 weeks 280. Dates are shown as yyyy年MM月dd日 with zero
        // padding.
        assertEquals("2026年03月26日", text(activity, R.id.tv_time1));   // 12 weeks
        assertEquals("2026年09月10日", text(activity, R.id.tv_time9));   // 36 weeks
        assertEquals("2026年10月01日", text(activity, R.id.tv_time12));  // 39 weeks
        assertEquals("2026年10月08日", text(activity, R.id.tv_time13));  // 40 weeks

        // The row for check nine starts CheckNeiActivity, and that same intent is then used to
        // build the tips screen.
        activity.findViewById(R.id.ln_chanjian9).performClick();
        Intent tips = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckNeiActivity.class.getName(), tips.getComponent().getClassName());
        final CheckNeiActivity nei = Robolectric.buildActivity(CheckNeiActivity.class, tips).setup().get();
        assertEquals("第九次产检小贴士", text(nei, R.id.tv_title));
        // The tips body arrives after a request, so the wait gives tv_thing 5000 ms to contain the
        // screening name.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(nei, R.id.tv_thing).contains("B族链球菌筛查");
            }
        }, 5000));
    }

    /** From the dashboard ("last" as yyyy年M月d日) the same dates come out. */
    @Test
    public void lastPeriodFromTheDashboard() {
        // The unpadded month and day of this format parse to the same period as the moci form, so
        // the first check date is the same.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("last", "2026年1月1日");
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        assertEquals("2026年03月26日", text(activity, R.id.tv_time1));
    }

    /** The tips screen restored after its process was ended (the shared list empty) closes. */
    @Test
    public void tipsWithoutTheirCheckClose() {
        // With CheckNeiList cleared and no extras, the screen finishes during setup, which
        // isFinishing() reports.
        CheckNeiList.run().clear();
        CheckNeiActivity nei = Robolectric.buildActivity(CheckNeiActivity.class).setup().get();
        assertTrue(nei.isFinishing());
    }
}
