/*
 * Shows a filter dialog of five category checkboxes and reports the chosen categories to a
 * PriorityListener as one string. Tapping the finish row appends a label for each checked box to
 * the value field, and calls the listener only if something was checked. A touch the dialog does
 * not otherwise handle reports "未分类" instead, but only while value is still empty. Both paths
 * dismiss the dialog.
 */
package com.dratemex.healthcare.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dratemex.healthcare.R;

/**
 * 分类筛选框
 */
public class MyClassifyDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private LinearLayout cl_finishDialog;
    private CheckBox cl_operation;
    private CheckBox cl_test;
    private CheckBox cl_CTMRI;
    private CheckBox cl_medicalRedical;
    private CheckBox cl_medicine;

    private PriorityListener listener;
    /**
     * Accumulated result string; an empty value means nothing has been reported yet, and both
     * onTouchEvent and onClick test for that.
     */
    private String value = "";

    public MyClassifyDialog(Context context, PriorityListener listener, int Theme) {
        super(context, Theme);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_classify, null);
        bindOnclickEvent(v);
        setContentView(v);
    }

    private void bindOnclickEvent(View v) {
        cl_operation = (CheckBox) v.findViewById(R.id.cl_operation);
        cl_test = (CheckBox) v.findViewById(R.id.cl_test);
        cl_CTMRI = (CheckBox) v.findViewById(R.id.cl_CTMRI);
        cl_medicalRedical = (CheckBox) v.findViewById(R.id.cl_medicalRedical);
        cl_medicine = (CheckBox) v.findViewById(R.id.cl_medicine);
        cl_finishDialog = (LinearLayout) v.findViewById(R.id.cl_finishDialog);
        cl_finishDialog.setOnClickListener(this);
    }

    /**
     * The dialog's views did not handle this touch; an empty value becomes "未分类" and is reported,
     * otherwise nothing is reported, and the touch is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(value.equals("")){
            value = "未分类";
            listener.refreshPriorityUI(value);
        }
        this.dismiss();
        return true;
    }

    public interface PriorityListener {
        public void refreshPriorityUI(String priorityStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_finishDialog:
                // Labels are appended in this fixed order, not the order the boxes are declared;
                // e.g. with operation and CT checked, value becomes "手术  ct ".
                if (cl_operation.isChecked()) {
                    value += "手术  ";
                }
                if(cl_test.isChecked()) {
                    value += "化验  ";
                }
                if(cl_medicalRedical.isChecked()) {
                    value += "病史  ";
                }
                if(cl_medicine.isChecked()) {
                    value += "药物  ";
                }
                if(cl_CTMRI.isChecked()) {
                    value += "ct ";
                }
                break;
        }
        // With no box checked, value stays empty, so the listener is skipped and the dialog just
        // closes.
        if(!value.equals(""))
            listener.refreshPriorityUI(value);
        this.dismiss();
    }
}
