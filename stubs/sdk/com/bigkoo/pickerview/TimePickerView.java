/*
 * Stands in for the Android-PickerView library's time picker (com.bigkoo.pickerview 2.x, before its Builder):
 * a dialog around Android's own TimePicker, with the members the app calls. "确定" hands the chosen time to the
 * OnTimeSelectListener as a Date of today.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private Date time = new Date();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setTime(Date date) {
        time = date == null ? new Date() : date;
    }

    /** Android's TimePicker has no cyclic wheels; the setting is accepted and has no effect. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        final TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
                        calendar.set(Calendar.SECOND, 0);
                        time = calendar.getTime();
                        if (listener != null) {
                            listener.onTimeSelect(time);
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
