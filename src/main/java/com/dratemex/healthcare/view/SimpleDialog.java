/*
 * Wraps a fixed dialog layout with a title, a message and two buttons that the caller wires up. It
 * cannot be cancelled by the back key or by a tap outside, so the buttons' listener has to dismiss
 * it.
 */
package com.dratemex.healthcare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratemex.healthcare.R;

/**
 * 简单的提示对话框: 标题、内容、确定和取消两个按钮 (闹钟提醒要按按钮关闭, 返回键不关闭)
 */
public class SimpleDialog extends Dialog {

    public Button bt_confirm;
    public Button bt_cancel;
    private TextView tv_title;
    private TextView tv_message;

    public SimpleDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_simple);
        setCancelable(false);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
    }

    /**
     * This is an overload of Dialog.setTitle taking a String and fills the layout's title view.
     * Calls made with a CharSequence or a resource id still reach Dialog's own window title.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by view, for example by
     * comparing with the public bt_confirm and bt_cancel fields.
     */
    public void setClickListener(View.OnClickListener listener) {
        bt_confirm.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);
    }
}
