/*
 * Base activity for video screens. onCreate sets the layout from getLayoutResource unless it
 * returns 0, then calls onInitialization. Subclasses therefore either supply a layout id or
 * inflate their views themselves after super.onCreate. It also offers small navigation, toast and
 * dialog helpers.
 */
package com.dratemex.healthcare.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

/**
 * 视频模块界面基类：布局、初始化、跳转与提示
 */
public abstract class VideoBaseActivity extends AppCompatActivity {

    /** 加载提示框，可能没有 */
    protected CustomProgressDialog progressDialog;

    /**
     * 布局id；返回0时由子类自己设置布局（如 @ContentView + ViewUtils.inject）
     */
    protected abstract int getLayoutResource();

    protected abstract void onInitialization(Bundle bundle);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResource is called twice, so it must return the same value each time.
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource());
        }
        // Runs after the content view is set, so with a layout id, subclasses can already find
        // their views here.
        onInitialization(savedInstanceState);
    }

    /** 打开界面 */
    protected void in(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** 关闭当前界面 */
    protected void out() {
        finish();
    }

    /** 显示提示，ms毫秒后关闭 */
    protected void showToast(final Toast toast, int ms) {
        toast.show();
        // new Handler() needs a thread with a Looper. The toast is cancelled after ms milliseconds
        // even if its own duration is longer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
    }

    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /** 关闭加载提示框（没有时什么也不做） */
    protected void closeProgressDialog() {
        Utils.dismissProgressDialog(progressDialog);
    }
}
