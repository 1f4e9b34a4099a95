/*
 * Lists the user's self-recorded measurements from the server and opens a detail screen by record
 * type. initView sends the request and sets the row click listener. The success callback parses a
 * JSON array of string maps and copies four fields per record into listItem. It then binds the
 * time and content to the list. A tap reads the row's INFO_TYPE: 34 opens BloodPic and 35 opens
 * Step, both given the row's USER_PATIENT_ID.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：个人中心-"我的数据"模块（详细数据列表）
 */

public class DataBySelf extends Activity {

    ListView lv_dataBySelf;
    ImageButton ib_back;
    /**
     * Backs both the adapter and the click handler, so a click position indexes this list. Rows
     * are only appended in the success callback.
     */
    ArrayList<HashMap<String, String>> listItem = new ArrayList<>();
    ArrayList<Map<String, String>> mArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_by_self);
        initView();
    }


    private void initView() {
        final String USERID = GlobalVar.users.getUser_id();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new back());
        lv_dataBySelf = (ListView) findViewById(R.id.lv_dataBySelf);
        String url = GlobalVar.httpUrl + "/bloodPressureInfo/getPatientZiCeMessagebyUserid.html?userId=" + USERID;
        Utils.post(DataBySelf.this, url, "", new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(String response, Boolean success, String errMsg) {
                // On a failed result, shows the server's message or a generic one, and no adapter
                // is set.
                if (!success) {
                    Toast.makeText(DataBySelf.this, TextUtils.isEmpty(errMsg) ? "请求结果无效" : errMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                //Gson不仅可以解析json，一些集合格式也可以解析，用List，Map皆可，如下
                //注意:用Map时，其中的属性名一定要和json里面的名字一样
                mArrayList = gson.fromJson(response, new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType());

                if (mArrayList.size() > 0) {
                    for (int i = 0; mArrayList.size() > i; i++) {
                        HashMap<String, String> list_data = new HashMap<String, String>();
                        list_data.put("dataBySelf_Time", mArrayList.get(i).get("SEND_DATE"));
                        list_data.put("dataBySelf_Content", mArrayList.get(i).get("CONTENT"));
                        list_data.put("INFO_TYPE", mArrayList.get(i).get("INFO_TYPE"));
                        list_data.put("USER_PATIENT_ID", mArrayList.get(i).get("USER_PATIENT_ID"));
                        listItem.add(list_data);
                    }
                }
                // Only the time and content are shown. INFO_TYPE and USER_PATIENT_ID stay in each
                // row map for the click handler.
                SimpleAdapter sim_adapter = new SimpleAdapter(DataBySelf.this, listItem, R.layout.data_by_self_adapter,
                        new String[]{"dataBySelf_Time", "dataBySelf_Content"}, new int[]{R.id.dataBySelf_Time, R.id.dataBySelf_Content});
                lv_dataBySelf.setAdapter(sim_adapter);
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

        lv_dataBySelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //血压
                if (Integer.parseInt(listItem.get(position).get("INFO_TYPE")) == 34) {
                    Intent intent_bloodPic = new Intent(DataBySelf.this, BloodPic.class);
                    intent_bloodPic.putExtra("USER_PATIENT_ID", listItem.get(position).get("USER_PATIENT_ID"));
                    startActivity(intent_bloodPic);
                }
                //步数
                if (Integer.parseInt(listItem.get(position).get("INFO_TYPE")) == 35) {
                    Intent intent_step = new Intent(DataBySelf.this, Step.class);
                    intent_step.putExtra("USER_PATIENT_ID", listItem.get(position).get("USER_PATIENT_ID"));
                    startActivity(intent_step);
                }
            }
        });

    }

    /**
     * 返回按钮监听事件
     */
    public class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DataBySelf.this.finish();
        }
    }
}
