/*
 * A GridView meant to sit inside a list row: it measures to the full height of its content instead
 * of scrolling. It also reports a finger lifted on empty space between or after the cells. The
 * record given with the listener is handed back on such a tap, so the row can act on its own item.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dratemex.healthcare.model.DoctorMaintainMr;

/**
 * 放在列表行里的图片网格：按内容高度全部展开（不自己滚动）；
 * 点在没有图片的空白处时，回调 OnTouchInvalidPositionListener（带这一行的病历）。
 */
public class mGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(DoctorMaintainMr doctorMr);
    }

    private OnTouchInvalidPositionListener listener;
    private DoctorMaintainMr doctorMr;

    public mGridView(Context context) {
        super(context);
    }

    public mGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(DoctorMaintainMr doctorMr, OnTouchInvalidPositionListener listener) {
        this.doctorMr = doctorMr;
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size part of a measure spec has 30 bits, with the top two bits holding the mode, so
        // MAX_VALUE >> 2 is the largest AT_MOST height and lets every row be laid out.
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event is checked. When it lands off every cell, the listener's return value
        // is used and GridView never sees that up event.
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
            return listener.onTouchInvalidPosition(doctorMr);
        }
        return super.onTouchEvent(event);
    }
}
