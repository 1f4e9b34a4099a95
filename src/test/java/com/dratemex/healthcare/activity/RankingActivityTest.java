/*
 * Robolectric tests for the daily step ranking screen, which shows its list in a MyListView with
 * header rows and supports pull-to-refresh. The test waits for the first load, checks the first
 * and last rows, and taps a row to check the history intent. It then saves a larger step count
 * through Utils.post, with Saved flagging success, and pulls the list down until the toast and the
 * new first row appear. Rows are read through adapter.getView at positions offset by
 * getHeaderViewsCount, which does not rely on which rows are laid out on screen.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.step.MyListView;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.Utils;
import com.lidroid.xutils.exception.HttpException;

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
public class RankingActivityTest {

    /**
     * Reads a TextView inside a row by id, such as the rank, name or step count.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, a move and an up at x = 50 from fromY to toY over 100 ms. Called with 10 and
     * 400, that is a 390 px downward pull from the top of the list.
     */
    private static void drag(MyListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** F4: today's ranking in order with 0步 for no count; a row opens that user's step history; pulling refreshes. */
    @Test
    public void showsTheRankingOpensHistoryAndPullsToRefresh() {
        Host.startServer();
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final MyListView list = (MyListView) activity.findViewById(R.id.list_step);
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks matter: the adapter can be set before it holds any rows.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        };
        assertTrue(Host.await(loaded, 5000));
        ListAdapter adapter = list.getAdapter();
        // Data rows come after the header views, so position getHeaderViewsCount() is rank 1.
        View first = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1", text(first, R.id.tv_paixu));
        assertEquals("王五", text(first, R.id.tv_name));
        assertEquals("12034步", text(first, R.id.tv_step));
        View last = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("赵六", text(last, R.id.tv_name));
        // A user with no recorded count is shown as 0 followed by the step unit, not left blank.
        assertEquals("0步", text(last, R.id.tv_step));

        first.findViewById(R.id.ln_step).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        // The history URL is built from the server base and the tapped row's userId, 1003 for the
        // top row.
        assertEquals(GlobalVar.httpUrl + "healthType/goToStepNumPage.html?userId=1003", history.getStringExtra("URL"));
        assertEquals("历史记录", history.getStringExtra("hideTitle"));

        // 李四 walks past 王五; pulling the list down shows the new order
        final boolean[] saved = {false};
        // Raises user 1002 to 20000 steps on the server. The empty string is the request body.
        Utils.post(activity, GlobalVar.httpUrl + "exerciseTestController/saveExerciseTest.html?userId=1002&exerciseSteps=20000",
                "", new Saved(saved));
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        }, 5000));
        // The drag only starts once the save has succeeded, so the refreshed ranking must already
        // include it.
        drag(list, 10, 400);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast alone is not enough, because the refresh also has to reorder the list.
                // Both conditions are polled together for up to 8000 ms.
                return "已获取最新排名".equals(ShadowToast.getTextOfLatestToast())
                        && "李四".equals(text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_name));
            }
        }, 8000));
        assertEquals("20000步", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_step));
    }

    /** Marks a finished call. */
    public static class Saved implements AsyncTaskInterface.OnHttpCallBack {
        /**
         * A single slot shared with the test. It stays false unless onSuccess reports success, and
         * onFailure leaves it unchanged.
         */
        private final boolean[] done;

        public Saved(boolean[] done) {
            this.done = done;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onSuccess(String result, Boolean success, String msg) {
            done[0] = success;
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
        }
    }
}
