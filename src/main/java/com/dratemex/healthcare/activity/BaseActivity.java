/*
 * Base screen that carries app-wide session state through the activity lifecycle. Each instance is
 * handed to Utils.addActivity on creation and to Utils.removeActivity on destruction. Creation
 * reloads the login through Utils.logininfo when the in-memory user is missing. Saving copies
 * hospital, city and user from GlobalVar into the bundle, and restoring copies them back.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;

/**
 * 活动栈管理
 */
public class BaseActivity extends FragmentActivity {
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        Utils.addActivity(this);

        //再判断全局的人信息是否为空,如果为空而文件保存的不为空,就重新获取人信息
        String userId = SharedPreferencesUtils.getUserId(context);
        // The reload happens only when GlobalVar.users is null and preferences still hold a user
        // id; with no stored id, nothing is reloaded.
        if (GlobalVar.users==null&&!TextUtils.isEmpty(userId)){
            Utils.logininfo(context);//重新登录设置bean信息
        }

        // The reload call sits before super.onCreate, so it runs before the framework's own
        // creation work.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeActivity(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("hospitalCode", GlobalVar.hospitalCode);//医院代码
        outState.putString("hospitalName",GlobalVar.hospitalName);
        outState.putString("city_current", GlobalVar.city_current);
        // The user is stored inside a try, so a failure there is only printed and the three
        // strings above are still saved.
        try {
            outState.putSerializable("users",GlobalVar.users);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("onSaveInstanceState");
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the hospital only where process death emptied it, and the user only while that
        // user is still the stored login, so a live process keeps its choice and a logout holds.
        if (TextUtils.isEmpty(GlobalVar.hospitalCode)) {
            GlobalVar.hospitalCode = savedInstanceState.getString("hospitalCode");
            GlobalVar.hospitalName = savedInstanceState.getString("hospitalName");
            GlobalVar.city_current = savedInstanceState.getString("city_current");
        }
        try {
            Users users = (Users) savedInstanceState.getSerializable("users");
            // A null saved user leaves GlobalVar.users unchanged.
            if (users != null && users.getUser_id().equals(SharedPreferencesUtils.getUserId(context))) {
                GlobalVar.users = users;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("onRestoreInstanceState");
    }


}
