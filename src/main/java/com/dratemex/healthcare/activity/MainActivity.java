/*
 * Home screen with three tabs (discover, contact, pay), each a fragment added once into
 * main_content and switched by showing one and hiding the others. When GlobalVar.users is null it
 * goes to the login page instead. The static context holds the current instance so the static
 * logout can open the login web page and finish it from elsewhere. onResume returns to the first
 * tab after a hospital change and sets the title from GlobalVar.hospitalName.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.fragment.ContactFragment;
import com.dratemex.healthcare.fragment.DiscoverFragment;
import com.dratemex.healthcare.fragment.PayFragment;
import com.dratemex.healthcare.util.GlobalVar;

/**
 * 主界面: 三个标签页 首页 (医院)、医生 (联系人)、账单 (缴费)
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the last created MainActivity; logout does nothing while it is null.
	 */
	public static Context context;
	private TextView tab_discover, tab_contact, tab_pay, tv_title;
	private Fragment[] fragments;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 三个标签页每次新建, 不恢复进程被杀前的标签页 (否则会重复添加)
		super.onCreate(null);
		context = this;
		// 未登录: 打开登录页
		if (GlobalVar.users == null) {
			logout();
			// Returning early leaves fragments null, which is why onResume checks it before
			// touching tabs.
			return;
		}
		setContentView(R.layout.activity_main);
		findViewById(R.id.ib_back).setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tab_discover = (TextView) findViewById(R.id.tab_discover);
		tab_contact = (TextView) findViewById(R.id.tab_contact);
		tab_pay = (TextView) findViewById(R.id.tab_pay);
		tabs = new TextView[] { tab_discover, tab_contact, tab_pay };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		fragments = new Fragment[] { new DiscoverFragment(), new ContactFragment(), new PayFragment() };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			// All three fragments are added in one transaction and kept; showTab only toggles
			// visibility, so each keeps its state across tab switches.
			transaction.add(R.id.main_content, fragment);
		}
		transaction.commit();
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fragments == null) {
			return;
		}
		// 在网页中切换了医院: 回到首页, 各页在 onResume 时按新医院重新加载
		if (GlobalVar.isModifyHospital) {
			GlobalVar.isModifyHospital = false;
			showTab(0);
		}
		// A null or empty hospital name falls back to the app name.
		tv_title.setText("".equals(GlobalVar.hospitalName) || GlobalVar.hospitalName == null
				? getString(R.string.app_name) : GlobalVar.hospitalName);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// Tabs are matched by identity; a view that is none of the three changes nothing.
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
			// Selection follows the same index, so exactly one tab is marked for an index in
			// range.
			tabs[i].setSelected(i == index);
		}
		transaction.commit();
	}

	/**
	 * 屏幕宽度 (像素)
	 */
	public int getDispalyMetrix() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 退出登录 (或被踢下线): 关闭主界面, 打开登录页
	 */
	public static void logout() {
		if (context == null) {
			return;
		}
		// Only when isrelogin equals 3 is the logged-in-elsewhere message shown; any other value
		// logs out without it.
		if (GlobalVar.isrelogin == 3) {
			Toast.makeText(context, "您的账号已在其他设备登录,请重新登录!", Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(context, GeneralActivity.class);
		intent.putExtra("URL", GlobalVar.httpUrl + "users/jumpToLoginByPhone.html?hospitalCode="
				+ GlobalVar.hospitalCode);
		// The new-task flag lets startActivity work from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
