/*
 * Loading dialog built by createDialog, which sets the dialogview layout and starts the loading
 * animation on its update_progress view.
 */
package com.dratemex.healthcare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.dratemex.healthcare.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    /**
     * Use this factory, because the constructor sets no content view. The animation starts at
     * creation, before show is called.
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setContentView(R.layout.dialogview);
        dialog.findViewById(R.id.update_progress).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        return dialog;
    }
}
