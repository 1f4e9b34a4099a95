/*
 * Shows a search field with a cancel button and keeps the soft keyboard up while the screen is in
 * front. The keyboard is shown in onResume and hidden in onPause. A tap on cancel, or a touch that
 * no view consumes, closes the screen.
 */
package com.dratemex.healthcare.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.view.ClearEditText;

/**
 * 功能描述：联系人搜索页面
 */
public class ContactSearchActivity extends BaseActivity {

    private ClearEditText search_edit;

    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化界面信息
     */
    private void init() {

        setContentView(R.layout.activity_contact_search);

        search_edit = (ClearEditText) findViewById(R.id.filter_edit);

        cancel = (TextView) findViewById(R.id.cancel);

        cancel.setOnClickListener(CancelClick);
    }

    /**
     * 功能描述：显示软键盘
     */
    @Override
    protected void onResume() {
        super.onResume();
        // search_edit is only set in init, so this guard covers a layout without the filter_edit
        // view.
        if (search_edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(search_edit, InputMethodManager.SHOW_FORCED); // 强制显示键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (search_edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0); // 隐藏键盘
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity's onTouchEvent receives only touches that no view handled. Lifting such a
        // touch, for example outside the field, closes the search.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return false;
    }

    private View.OnClickListener CancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
