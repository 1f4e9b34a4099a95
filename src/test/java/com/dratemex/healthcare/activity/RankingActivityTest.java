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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void drag(MyListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** F4: today's ranking in order with 0步 for no count; a row opens that user's step history; pulling refreshes. */
    @Test
    public void showsTheRankingOpensHistoryAndPullsToRefresh() {
        StubServer server = Host.startServer();
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final MyListView list = (MyListView) activity.findViewById(R.id.list_step);
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        };
        assertTrue(Host.await(loaded, 5000));
        ListAdapter adapter = list.getAdapter();
        int rows = adapter.getCount() - list.getHeaderViewsCount();
        View first = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1", text(first, R.id.tv_paixu));
        assertEquals("王五", text(first, R.id.tv_name));
        assertEquals("12034步", text(first, R.id.tv_step));
        View last = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("赵六", text(last, R.id.tv_name));
        assertEquals("0步", text(last, R.id.tv_step));

        first.findViewById(R.id.ln_step).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalVar.httpUrl + "healthType/goToStepNumPage.html?userId=1003", history.getStringExtra("URL"));
        assertEquals("历史记录", history.getStringExtra("hideTitle"));

        JsonObject walker = new JsonObject();
        walker.addProperty("userId", "1005");
        walker.addProperty("user_name", "孙七");
        walker.addProperty("exerciseSteps", "20000步");
        server.store.add("exerciseTests", walker);
        drag(list, 10, 400);
        final int before = rows;
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已获取最新排名".equals(ShadowToast.getTextOfLatestToast())
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() == before + 1;
            }
        }, 8000));
        assertEquals("孙七", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tv_name));
        server.store.remove("exerciseTests", "userId", "1005");
    }
}
