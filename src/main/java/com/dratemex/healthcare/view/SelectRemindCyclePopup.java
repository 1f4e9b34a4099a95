/*
 * Offers a bottom popup for choosing how a reminder repeats, and reports the choice through a
 * single listener call as a flag and a string. Tapping every day sends flag 8 and tapping once
 * sends flag 9, both with an empty string. The confirm button reads the seven week check boxes and
 * sends flag 7 with their bitmask in decimal. No click dismisses the popup, so the caller decides
 * when to call dismiss.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.dratemex.healthcare.R;

/**
 * 选择提醒周期的弹窗: 每天 (8)、只响一次 (9), 或者勾选星期后确定 (7, 值为星期的位: 1 周一, 2 周二 ... 64 周日)
 */
public class SelectRemindCyclePopup implements View.OnClickListener {

    public interface SelectRemindCyclePopupOnClickListener {
        void obtainMessage(int flag, String value);
    }

    /**
     * Box i maps to bit 1 << i, so reordering this array changes what each bit of the mask means
     * to whoever reads it.
     */
    private static final int[] WEEK_IDS = {R.id.cb_week1, R.id.cb_week2, R.id.cb_week3, R.id.cb_week4,
            R.id.cb_week5, R.id.cb_week6, R.id.cb_week7};

    private final PopupWindow popupWindow;
    private final View view;
    private SelectRemindCyclePopupOnClickListener listener;

    public SelectRemindCyclePopup(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.popup_remind_cycle, null);
        view.findViewById(R.id.tv_cycle_everyday).setOnClickListener(this);
        view.findViewById(R.id.tv_cycle_once).setOnClickListener(this);
        view.findViewById(R.id.bt_cycle_sure).setOnClickListener(this);
        // The popup is focusable and outside-touchable, so a tap outside it closes it; its width
        // fills the parent and its height wraps the layout.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnSelectRemindCyclePopupListener(SelectRemindCyclePopupOnClickListener listener) {
        this.listener = listener;
    }

    public void showPopup(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cycle_everyday) {
            listener.obtainMessage(8, "");
        } else if (id == R.id.tv_cycle_once) {
            listener.obtainMessage(9, "");
        } else if (id == R.id.bt_cycle_sure) {
            // For example, Monday and Wednesday checked set i = 0 and i = 2, giving 1 + 4 = 5 and
            // the value "5"; with nothing checked the value is "0".
            int weeks = 0;
            for (int i = 0; i < WEEK_IDS.length; i++) {
                if (((CheckBox) view.findViewById(WEEK_IDS[i])).isChecked()) {
                    weeks += 1 << i;
                }
            }
            listener.obtainMessage(7, String.valueOf(weeks));
        }
    }
}
