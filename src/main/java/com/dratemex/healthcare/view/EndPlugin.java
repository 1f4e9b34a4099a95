/*
 * Adds an entry to the chat input's extension panel that opens a web page for rating a
 * consultation. Clicking it starts GeneralActivity on a URL built from shared global values,
 * through the extension so the result returns to this plugin. A successful result with request
 * code 0 closes the conversation screen.
 */
package com.dratemex.healthcare.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.ConversationActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.util.GlobalVar;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class EndPlugin implements IPluginModule {
    private String zxid;
    private SQLiteDatabase db;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_files_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return "评价";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent in = new Intent(currentFragment.getActivity(), GeneralActivity.class);
        // The consultation id is read from GlobalVar.zxid, so that value must be set before the
        // click.
        in.putExtra("URL", GlobalVar.httpUrl + "appointEvaluateController/goAppointConsultEvaluate.action?id=" + GlobalVar.zxid);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is the code onActivityResult checks for.
        extension.startActivityForPluginResult(in, 0,this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0&&resultCode==Activity.RESULT_OK){
            ConversationActivity.activity.finish();
        }
    }
}
