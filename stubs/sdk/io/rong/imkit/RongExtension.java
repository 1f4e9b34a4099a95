/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongExtension: the chat input (input bar and plugin panel) of a
 * ConversationFragment; a plugin starts its screen through it and gets the result back.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;

public class RongExtension extends LinearLayout {
    private final Fragment fragment;
    private IPluginModule pending;

    public RongExtension(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
        setOrientation(VERTICAL);
    }

    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        pending = plugin;
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The fragment hands a screen's result to the plugin that started it. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        if (pending != null) {
            pending.onActivityResult(requestCode, resultCode, data);
        }
    }
}
