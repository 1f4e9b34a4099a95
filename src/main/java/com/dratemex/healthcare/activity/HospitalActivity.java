/*
 * Shows hospitals in a list sorted and grouped by the first letter of their pinyin, loaded from
 * one of three server sources (all hospitals, the user's followed hospitals, nearby hospitals),
 * narrowed by a search box, and opens a tapped hospital's web home page once a server check
 * passes. onCreate injects the views and reads the "keyWord" extra, then initView wires the side
 * bar, the list, the three tab buttons and the text watcher, and starts the all-hospitals load.
 * Each loader turns the JSON reply into SortModel rows with a sort letter, stores them in
 * SortModelList and calls filterData with the shared keyWord, which sorts the matches and hands
 * them to the adapter.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.SortAdapter;
import com.dratemex.healthcare.interfaces.HttpInterFace;
import com.dratemex.healthcare.model.City;
import com.dratemex.healthcare.model.Hospital;
import com.dratemex.healthcare.model.MyHospitalModel;
import com.dratemex.healthcare.util.CharacterParser;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.PinyinComparator;
import com.dratemex.healthcare.util.SortModel;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.ClearEditText;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.dratemex.healthcare.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_listview_sort_main)
public class HospitalActivity extends BaseActivity {
	@ViewInject(R.id.country_lvcountry)
	private ListView sortListView;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	/**
	 * Unlike most views here, this one is looked up with findViewById inside initView rather than
	 * injected.
	 */
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	/**
	 * The unfiltered rows of the tab that loaded last; each loader assigns a new list instead of
	 * clearing this one, and filterData reads it as its source.
	 */
	private List<SortModel> SortModelList;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	@ViewInject(R.id.ll_nearbyHospital)
	private LinearLayout ll_nearbyHospital;// 附近医院
	@ViewInject(R.id.ll_chooseHospital)
	private LinearLayout ll_chooseHospital;// 选择医院
	@ViewInject(R.id.iv_nearbyHospital)
	private ImageView iv_nearbyHospital;// 附近医院
	@ViewInject(R.id.tv_myHospital)
	private TextView tv_myHospital;
	@ViewInject(R.id.tv_nearbyHospital)
	private TextView tv_nearbyHospital;// 附近医院
	@ViewInject(R.id.tv_chooseHospital)
	private TextView tv_chooseHospital;// 选择医院
	@ViewInject(R.id.iv_chooseHospital)
	private ImageView iv_chooseHospital;// 选择医院
	@ViewInject(R.id.ll_MyHospital)
	private LinearLayout ll_MyHospital;
	private CustomProgressDialog progressDialog;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.gohome)
	private TextView gohome;
	@ViewInject(R.id.textview)
	private TextView textView;
	private Context context;// 上下文
	/**
	 * Starts as the intent extra and afterwards follows the edit box text; every loader reapplies
	 * it when its reply arrives.
	 */
	private String keyWord;// 传递过来的关键字
	private String editword;// 编辑框中的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before tv_title is touched on the next line, since injected fields are null
		// until then.
		ViewUtils.inject(this);
		tv_title.setText("医院");
		context = HospitalActivity.this;

		// 获取用户点击确定时输入的关键字；
		keyWord = getIntent().getStringExtra("keyWord");
		// A missing extra becomes "" so the equals check in initView and the empty test in
		// filterData behave the same as for no keyword.
		if (keyWord == null) {
			keyWord = "";
		}
		// Runs after context is set because the listeners and loaders created here show toasts and
		// start activities with it.
		initView();
	}

	public void initView() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		pinyinComparator = new PinyinComparator();
		// The side bar writes the touched letter into this overlay view.
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolling the list hides the soft keyboard; returning false lets the list still
				// process the touch and scroll.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 隐藏软键盘
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(),
							0);
				}
				return false;
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The tapped row, kept for the check response: a tab switched meanwhile replaces the list.
				final SortModel sortModel = adapter.getList().get(position);
				// 校验当前用户，通过则跳转到该医院首页，否则跳转到提示页面
				String Url = GlobalVar.httpUrl
						+ "users/checkUsersPatient.html?userId="
						+ GlobalVar.users.getUser_id();
				Utils.postNoResult(context, Url, "", new HttpInterFace.HttpCallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onCancelled() {

					}

					// With these callbacks empty, a failed check request opens nothing and shows
					// nothing.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(String obj) {
						try {

							JSONObject jsonObject = new JSONObject(obj);
							// getBoolean throws JSONException when the key is absent, which is
							// caught below, so no page opens in that case.
							Boolean gotoHosipatal = jsonObject.getBoolean("success");
							if (gotoHosipatal) {
								String hospitalCode = sortModel.getHospitalCode();
								String hospitalName = sortModel.getName();
								
								Intent intent = new Intent(context, GeneralActivity.class);
								// A missing hospital code or user id becomes "", so both query
								// parameters are always present.
								String url = GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=" + (!TextUtils.isEmpty(hospitalCode) ? hospitalCode : "") //医院代码
										+"&userId=" +(GlobalVar.users != null && !TextUtils.isEmpty(GlobalVar.users.getUser_id()) ? GlobalVar.users.getUser_id() : "");  //当前登录用户userId
								intent.putExtra("URL", url);
								context.startActivity(intent);
								// 保存医院代码
								Utils.setHospitalCode(context, hospitalCode, hospitalName, null);
								
							} else {
								// A failed check opens the no-patient page for this user instead
								// of the hospital.
								String url=GlobalVar.httpUrl+"users/jumpToNoUserPatient.html?userId="+GlobalVar.users.getUser_id();
								Intent intent = new Intent(context, GeneralActivity.class);
								intent.putExtra("URL", url);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});

		// The adapter starts on an empty list; later data reaches it only through updateListView
		// in filterData.
		SortModelList = new ArrayList<SortModel>();
		adapter = new SortAdapter(this, SortModelList, sortListView);
		sortListView.setAdapter(adapter);
		// The load is asynchronous, so the setText below fires the text watcher against a list
		// that is still empty; the same keyWord is applied again when the reply arrives.
		getHospitalData();
		// 根据关键字展现数据
		if (keyWord != null && !keyWord.equals("")) {
			mClearEditText.setText(keyWord);
		}

		ll_MyHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 背景设置
				ll_MyHospital.setBackgroundColor(getResources().getColor(R.color.zybackwhite));
				ll_nearbyHospital.setBackgroundColor(getResources().getColor(R.color.white));
				ll_chooseHospital.setBackgroundColor(getResources().getColor(R.color.white));

				// The adapter is emptied at once, and getMyHospitalData also resets SortModelList
				// before sending its request.
				adapter.updateListView(new ArrayList<SortModel>());
				// 获取我的医院
				getMyHospitalData();
			}
		});

		ll_chooseHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 背景设置
				ll_chooseHospital.setBackgroundColor(getResources().getColor(R.color.zybackwhite));
				ll_nearbyHospital.setBackgroundColor(getResources().getColor(R.color.white));
				ll_MyHospital.setBackgroundColor(getResources().getColor(R.color.white));

				// Empties the visible list before the all-hospitals request reloads SortModelList.
				adapter.updateListView(new ArrayList<SortModel>());
				// 获取全部医院
				getHospitalData();
			}
		});

		ll_nearbyHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Here the list is emptied before the backgrounds change; the order has no effect
				// because both steps run on the UI thread before the request.
				adapter.updateListView(new ArrayList<SortModel>());
				// 背景设置
				ll_nearbyHospital.setBackgroundColor(getResources().getColor(R.color.zybackwhite));
				ll_chooseHospital.setBackgroundColor(getResources().getColor(R.color.white));
				ll_MyHospital.setBackgroundColor(getResources().getColor(R.color.white));
				getNearHospitalData();

			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text sets keyWord to "", which makes filterData show the whole current
				// list.
				if (s.toString() != null && !s.toString().equals("")) {
					keyWord = s.toString();
				} else {
					keyWord = "";
				}

				// Filtering runs on every keystroke against whichever tab's rows SortModelList
				// currently holds.
				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 获取关注的（我的医院）；
	 */
	private void getMyHospitalData() {
		// Reset before the request, so typing while it is pending filters an empty list.
		SortModelList = new ArrayList<SortModel>();
		String url = GlobalVar.httpUrl + "myAttention/MyAttentionHospital.html?userId="
				+ (GlobalVar.users != null && !TextUtils.isEmpty(GlobalVar.users.getUser_id()) ? GlobalVar.users.getUser_id() : "");
		LogUtils.i(url);
		// 5000 is the connection timeout in milliseconds; this request shows no progress dialog,
		// unlike the other two loaders.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String jsonStr = arg0.result;
				LogUtils.i(jsonStr);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
					// "result" is read as a string holding JSON array text for Gson; a missing
					// "result", "success" or "msg" key throws and is caught below, so nothing
					// changes on screen.
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if (success) {
						if (!TextUtils.isEmpty(result)) {
							// 使用gson解析
							List<MyHospitalModel> hospitals = new Gson().fromJson(result,
									new TypeToken<List<MyHospitalModel>>() {
									}.getType());
							// An empty array leaves the list empty and shows a toast instead of
							// calling filterData.
							if (hospitals != null && hospitals.size() > 0) {
								for (int i = 0; i < hospitals.size(); i++) {
									SortModel sortModel = new SortModel();
									// A missing name becomes "***", so getSelling and the
									// substring match in filterData always receive a non-empty
									// name.
									sortModel.setName(TextUtils.isEmpty(hospitals.get(i).getHospital_name()) ? "***" : hospitals
											.get(i).getHospital_name());
									sortModel.setImageurl(TextUtils.isEmpty(hospitals.get(i).getHospital_logo()) ? null : hospitals
											.get(i).getHospital_logo());
									sortModel.setHospitalCode(TextUtils.isEmpty(hospitals.get(i).getHospital_code()) ? null : hospitals
											.get(i).getHospital_code());
									String pinyin = characterParser.getSelling(sortModel.getName());

									// 选县人民医院、选县人民医院西院区、选县中医院 需要显示在“J组”
									if (pinyin.equals("zuoxianrenminyiyuan") || pinyin.equals("zuoxianrenminyiyuanxiyuanqu")
											|| pinyin.equals("zuoxianzhongyiyiyuan")) {
										pinyin = "juxianrenminyuyuan";
									}

									if (!TextUtils.isEmpty(pinyin)) {
										// The first pinyin letter is uppercased; anything outside
										// A-Z, such as a digit, groups under "#", and an empty
										// pinyin leaves the sort letter unset.
										String sortString = pinyin.substring(0, 1).toUpperCase();
										if (sortString.matches("[A-Z]")) {
											sortModel.setSortLetters(sortString.toUpperCase());
										} else {
											sortModel.setSortLetters("#");
										}
									}
									SortModelList.add(sortModel);
								}
								// 过滤数据
								filterData(keyWord);

							} else {
								Toast.makeText(context, "没有你关注医院的信息！", Toast.LENGTH_SHORT).show();
							}

						}
					} else {
						Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getHospitalData() {
		String url = GlobalVar.httpUrl + "hospital/getAllHospital.html";
		LogUtils.i(url);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {

				// The dialog is created once and then reused by both this loader and
				// getNearHospitalData.
				progressDialogInstance();
				Utils.showProgressDialog(context, progressDialog);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Both outcomes dismiss the dialog first, so it closes even when the reply later
				// fails to parse.
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = arg0.result;
				LogUtils.i(jsonStr);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if (success) {
						if (!TextUtils.isEmpty(result)) {
							// 使用gson解析
							List<Hospital> hospitals = new Gson().fromJson(result, new TypeToken<List<Hospital>>() {
							}.getType());
							// The new list replaces the field only after a successful, non-empty
							// reply; on any failure the previous rows remain the filter source.
							SortModelList = new ArrayList<SortModel>();
							for (int i = 0; i < hospitals.size(); i++) {
								SortModel sortModel = new SortModel();
								sortModel.setName(TextUtils.isEmpty(hospitals.get(i).getHospitalName()) ? "***" : hospitals.get(i)
										.getHospitalName());
								sortModel.setImageurl(TextUtils.isEmpty(hospitals.get(i).getHospitalLogo()) ? null : hospitals.get(i)
										.getHospitalLogo());
								sortModel.setHospitalCode(TextUtils.isEmpty(hospitals.get(i).getHospitalCode()) ? null : hospitals
										.get(i).getHospitalCode());
								String pinyin = "";

								// 空指针异常保护
								try {
									// The raw name, not the "***" fallback, is converted here; a
									// null name makes getSelling throw, leaving pinyin "" and the
									// row without a sort letter.
									pinyin = characterParser.getSelling(hospitals.get(i).getHospitalName());
								} catch (NullPointerException e) {
								}

								// 选县人民医院、选县人民医院西院区、选县中医院 需要显示在“J组”
								if (pinyin.equals("zuoxianrenminyiyuan") || pinyin.equals("zuoxianrenminyiyuanxiyuanqu")
										|| pinyin.equals("zuoxianzhongyiyiyuan")) {
									pinyin = "juxianrenminyuyuan";
								}
								if (!TextUtils.isEmpty(pinyin)) {
									String sortString = pinyin.substring(0, 1).toUpperCase();

									if (sortString.matches("[A-Z]")) {
										sortModel.setSortLetters(sortString.toUpperCase());
									} else {
										sortModel.setSortLetters("#");
									}
								}
								SortModelList.add(sortModel);
							}
							// 根据输入框内容过滤数据
							filterData(keyWord);

						}
					} else {
						Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getNearHospitalData() {
		// The stored location string is passed as the latitudeLongitude query parameter.
		String url = GlobalVar.httpUrl + "hospitalChoose/getAllremindNearHospital.html?" + "latitudeLongitude="
				+ GlobalVar.longitude_latitude;
		LogUtils.i(url);
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				progressDialogInstance();
				Utils.showProgressDialog(context, progressDialog);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = arg0.result;
				LogUtils.i(jsonStr);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if (success) {
						if (!TextUtils.isEmpty(result)) {
							// 使用gson解析
							List<City> citys = new Gson().fromJson(result, new TypeToken<List<City>>() {
							}.getType());
							SortModelList = new ArrayList<SortModel>();
							for (int i = 0; i < citys.size(); i++) {
								SortModel sortModel = new SortModel();
								// Nearby entries are City objects: the name comes from the city
								// name and the subinfo line from the distance, for example "2.5"
								// shows as "2.5km".
								sortModel.setName(TextUtils.isEmpty(citys.get(i).getCityName()) ? "***" : citys.get(i).getCityName());
								sortModel.setImageurl(TextUtils.isEmpty(citys.get(i).getHospitalLogo()) ? null : citys.get(i)
										.getHospitalLogo());
								sortModel.setSubinfo(TextUtils.isEmpty(citys.get(i).getDistance()) ? "" : citys.get(i).getDistance()
										+ "km");
								// Here a missing hospital code becomes "" rather than null as in
								// the other loaders.
								sortModel.setHospitalCode(TextUtils.isEmpty(citys.get(i).getHospitalCode()) ? "" : citys.get(i)
										.getHospitalCode());
								String pinyin = characterParser.getSelling(sortModel.getName());

								// 选县人民医院、选县人民医院西院区、选县中医院 需要显示在“J组”
								if (pinyin.equals("zuoxianrenminyiyuan") || pinyin.equals("zuoxianrenminyiyuanxiyuanqu")
										|| pinyin.equals("zuoxianzhongyiyiyuan")) {
									pinyin = "juxianrenminyuyuan";
								}
								if (!TextUtils.isEmpty(pinyin)) {
									String sortString = pinyin.substring(0, 1).toUpperCase();

									if (sortString.matches("[A-Z]")) {
										sortModel.setSortLetters(sortString.toUpperCase());
									} else {
										sortModel.setSortLetters("#");
									}
								}
								SortModelList.add(sortModel);
							}
							// An empty reply still reaches filterData, which clears the list, and
							// also shows a toast.
							if (citys.size() == 0) {
								Toast.makeText(context, "附近无医院信息！", Toast.LENGTH_SHORT).show();
							}
							// 根据输入框内容过滤数据
							filterData(keyWord);

						}
					} else {
						Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// With no filter the source list itself is used, so the sort below reorders
			// SortModelList in place.
			filterDateList = SortModelList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SortModelList) {
				String name = sortModel.getName();
				// A row matches if its name contains the filter or its pinyin starts with it; for
				// example "zh" matches any name whose pinyin begins with "zh".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@OnClick(R.id.ib_back)
	private void back(View view) {
		super.onBackPressed();
		// The back button sets GlobalVar.webview to "0", while goHome sets "1".
		GlobalVar.webview = "0";
	}

	private void progressDialogInstance() {
		// Created lazily on the first request and kept for the activity's lifetime.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
		}
	}

	// 重写键盘响应事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the activity finishes and sets webview to "0"; false is returned for
		// every key, so the event is never marked as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			finish();
			GlobalVar.webview = "0";
		}
		return false;
	}

	@OnClick(R.id.gohome)
	public void goHome(View view) {
		// Every other tracked activity is finished, exceptions from finish are ignored, then the
		// list is cleared and this activity finishes with webview set to "1".
		for (Activity a : GlobalVar.openedActivitys) {
			if (a != null && this != a) {
				try {
					a.finish();
				} catch (Exception e) {

				}
			}
		}
		GlobalVar.openedActivitys.clear();
		finish();
		GlobalVar.webview = "1";
	}

}
