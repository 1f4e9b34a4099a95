/*
 * Tracks a pull gesture in dispatchTouchEvent and shows a text hint in an extra header row through
 * showHeader. A pull counts only when the touch starts while position 0 is the first visible one.
 * startY holds that start point, or -1 when no pull is tracked. A release past the threshold sets
 * refreshing, which blocks new pulls until the caller invokes onRefreshComplete.
 */
package com.dratemex.healthcare.activity.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView: 在列表顶部 (从任一行) 下拉超过 REFRESH_DISTANCE 后松开, 调用 OnRefreshListener.onRefresh,
 * 刷新完成后由 onRefreshComplete 收起
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Measured in raw pixels of event Y movement; for example, a start at Y 300 and a release at Y
     * 430 give 130, which triggers a refresh.
     */
    private static final int REFRESH_DISTANCE = 120;

    private final TextView header;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float startY = -1;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        // 提示放在外层容器里: 列表头本身隐藏不掉, 容器在提示隐藏时高度为 0
        LinearLayout holder = new LinearLayout(context);
        holder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // isSelectable is false, so the header row cannot be clicked or selected.
        addHeaderView(holder, null, false);
        showHeader(null);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showHeader(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is armed only when the first visible position is 0, the header holder;
                // further down, the gesture is an ordinary scroll.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0 && !refreshing) {
                    float pulled = ev.getY() - startY;
                    // A negative distance (dragging up) hides the hint.
                    showHeader(pulled >= REFRESH_DISTANCE ? "松开刷新" : pulled > 0 ? "下拉刷新" : null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && !refreshing) {
                    // Without a listener, a long pull only hides the hint, and refreshing stays
                    // false.
                    if (ev.getY() - startY >= REFRESH_DISTANCE && refreshListener != null) {
                        refreshing = true;
                        showHeader("正在刷新...");
                        refreshListener.onRefresh();
                    } else {
                        showHeader(null);
                    }
                }
                startY = -1;
                break;
        }
        // The event is never consumed here, so the list keeps scrolling while the hint updates.
        return super.dispatchTouchEvent(ev);
    }

    private void showHeader(String text) {
        header.setText(text);
        header.setVisibility(text == null ? GONE : VISIBLE);
    }
}
