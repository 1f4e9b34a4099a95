/*
 * Shows a two-column grid of hospitals fetched from the server for the current user. onResume
 * empties the shared list and calls getDingdianYiyuan, whose callback turns the JSON array into
 * Healthmodel entries, appends them to that list and posts message 1. The handler then labels the
 * first entries, up to four, with fixed grade strings and attaches a fresh adapter over the list.
 * The back button, the back key and the home button each finish the activity and set
 * GlobalVar.webview; home also finishes every other activity tracked in GlobalVar.openedActivitys.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.DingHospitalAdapter;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.mRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_dingdian_hospital)
public class DingdianHospitalActivity extends BaseActivity {

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.recyclerview)
    private mRecyclerView recyclerview;
    /**
     * Reassigned to a new instance for each array element while parsing; the list keeps each of
     * those instances.
     */
    private Healthmodel healthmodel;
    private Context context;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Shared by the network callback, which appends to it, and the handler, which gives it to the
     * adapter; it is emptied on each onResume so that returning to this screen does not duplicate
     * rows.
     */
    private List<Healthmodel> list = new ArrayList<Healthmodel>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Grades are set by position, not read from the response: the first two rows
                    // get one label and the third and fourth another. The size checks keep shorter
                    // lists, including an empty one, from throwing.
                    if (list.size() > 0) list.get(0).setHospital_grade("三级甲等");
                    if (list.size() > 1) list.get(1).setHospital_grade("三级甲等");
                    if (list.size() > 2) list.get(2).setHospital_grade("三级专科");
                    if (list.size() > 3) list.get(3).setHospital_grade("三级专科");
                    // A new adapter is built each time, so the grid shows whatever the list holds
                    // now, even an empty list after an unsuccessful response.
                    DingHospitalAdapter recycleAdapter = new DingHospitalAdapter(context, list);
                    recyclerview.setAdapter(recycleAdapter);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;

        // The title comes from the launching intent's "hideTitle" extra.
        tv_title.setText(getIntent().getStringExtra("hideTitle"));

        init();
    }

    @Override
    public void onResume() {
        if (list != null) {
            list.clear();
        }
        // The list was cleared just above, so the rows shown after each resume come only from this
        // request.
        getDingdianYiyuan();
        super.onResume();
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // Attaches an adapter over the still-empty list so the view has one before the first
        // response arrives.
        recyclerview.setAdapter(new DingHospitalAdapter(context, list));
    }

    public void getDingdianYiyuan() {
        // The user id and project code type are read from GlobalVar.users, so that object must be
        // set before this screen opens.
        String url = GlobalVar.httpUrl + "hospital/queryCadreHospitalList.html?userId=" + GlobalVar.users.getUser_id() + "&hospitalCadre=" + GlobalVar.users.getProjectCodeType();
        Utils.post(context, url, "", new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            // A transport failure posts no message, so the grid keeps whatever it showed before.
            @Override
            public void onFailure(HttpException exception, String errorMessage) {

            }

            @Override
            public void onSuccess(String result, Boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        // Each element must carry HOSPITAL_NAME, HOSPITAL_BANNER and
                        // HOSPITAL_CODE; org.json's get throws JSONException for a missing key,
                        // which lands in the catch below and skips the handler message.
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            healthmodel = new Healthmodel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A value equal to the string "null" is stored as an empty string; any
                            // other value is stored as its text form.
                            if (!jsonObject.get("HOSPITAL_NAME").equals("null") && jsonObject.get("HOSPITAL_NAME") != null) {
                                healthmodel.setHospitalName(jsonObject.get("HOSPITAL_NAME").toString());
                            } else {
                                healthmodel.setHospitalName("");
                            }
                            if (!jsonObject.get("HOSPITAL_BANNER").equals("null") && jsonObject.get("HOSPITAL_BANNER") != null) {
                                // The banner value is appended to GlobalVar.imageUrl, e.g. a
                                // banner "a.jpg" becomes imageUrl followed by "a.jpg".
                                healthmodel.setPhotourl(GlobalVar.imageUrl + jsonObject.get("HOSPITAL_BANNER").toString());
                            } else {
                                healthmodel.setPhotourl("");
                            }
                            if (!jsonObject.get("HOSPITAL_CODE").equals("null") && jsonObject.get("HOSPITAL_CODE") != null) {
                                healthmodel.setHospitalCode(jsonObject.get("HOSPITAL_CODE").toString());
                            } else {
                                healthmodel.setHospitalCode("");
                            }

                            list.add(healthmodel);

                        }
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful response still posts message 1, so the grid is redrawn from
                    // the list that onResume emptied.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @OnClick(R.id.ib_back)
    private void back(View view) {
        super.onBackPressed();
        // Set after the default back handling, to the same value the back key sets.
        GlobalVar.webview = "0";
    }

    /**
     * 功能：点击返回键时关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            GlobalVar.webview = "0";
        }
        // Returns false for every key; on back the activity is finished here directly rather than
        // through onBackPressed.
        return false;
    }

    @OnClick(R.id.ib_shouye)
    public void goHome(View v) {
        // 遍历所有Activity并finish
        for (Activity activity : GlobalVar.openedActivitys) {
            // Each non-null tracked activity other than this one is finished; exceptions from
            // finish are swallowed so that one failure does not stop the loop.
            if (activity != null) {
                if (this != activity) {
                    try {
                        activity.finish();
                    } catch (Exception e) {

                    }
                }
            }
        }
        // The tracking list is emptied before this activity finishes itself.
        GlobalVar.openedActivitys.clear();
        finish();// 退出
        // Unlike both back paths, going home leaves GlobalVar.webview at "1".
        GlobalVar.webview = "1";
    }
}
