/*
 * Shows the hospitals the signed-in user follows and opens a hospital's home page when one is
 * tapped. onCreate calls initView, which creates SortModelList and sends an asynchronous POST.
 * Only after that is the adapter built around that same list. The response callback later fills
 * the list from MyHospitalModel entries and refreshes the adapter. Tapping a row reads the
 * hospital code back from the adapter and starts GeneralActivity with a page URL in the "URL"
 * extra.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.HospitalAdaper;
import com.dratemex.healthcare.model.MyHospitalModel;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SortModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class MyHospitalActivity extends BaseActivity {

    private Context context;
    private ListView myhospitalListView;
    /**
     * Created in initView and shared with the adapter; the success callback adds to it and hands
     * it back through updateListView.
     */
    private List<SortModel> SortModelList;
    private HospitalAdaper adapter;
    private ImageButton backButton;
    /**
     * Empty-list text, made visible only when the server reports success with a non-empty result
     * that parses to no hospitals.
     */
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hospital);
        this.context = this;
        myhospitalListView = (ListView) findViewById(R.id.myhospital);
        backButton =(ImageButton)findViewById(R.id.ib_back_home);
        textView = (TextView)findViewById(R.id.textview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHospitalActivity.this.finish();
            }
        });
        // Must run before the adapter is built, because it creates the SortModelList the adapter
        // receives; the request it sends completes later, after adapter has been assigned.
        initView();
        adapter = new HospitalAdaper(context,SortModelList,myhospitalListView);
        myhospitalListView.setAdapter(adapter);
        myhospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String hospitalCode = adapter.getListHospital().get(position).getHospitalCode();
                Intent intent = new Intent(MyHospitalActivity.this.context,GeneralActivity.class);
                StringBuilder url = new StringBuilder();
                url.append(GlobalVar.httpUrl);
                url.append("jumpToHomePageController/jumpToHospitalHomePage.html");
                url.append("?hospitalCode=");
                // A null or empty code is sent as an empty parameter, e.g.
                // "...?hospitalCode=&userId=42".
                if(TextUtils.isEmpty(hospitalCode)){
                    hospitalCode = "";
                }
                url.append(hospitalCode);
                url.append("&userId=");
                // With no user, or an empty user id, userId is left empty instead of failing.
                url.append(GlobalVar.users!=null&&!TextUtils.isEmpty(GlobalVar.users.getUser_id())?GlobalVar.users.getUser_id():"");
                intent.putExtra("URL",url.toString());
                MyHospitalActivity.this.context.startActivity(intent);
            }
        });
    }

    /**
     * 初始化医院列表
     */
    private void initView(){
        SortModelList = new ArrayList<SortModel>();
        StringBuilder url = new StringBuilder();
        url.append(GlobalVar.httpUrl);
        url.append("myAttention/MyAttentionHospital.html");
        url.append("?userId=");
        url.append(GlobalVar.users!=null&&!TextUtils.isEmpty(GlobalVar.users.getUser_id())?GlobalVar.users.getUser_id():"");
        LogUtils.i(url.toString());
        // HttpUtils with a 5000 ms timeout; the POST carries its parameters in the query string
        // only.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, url.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(MyHospitalActivity.this.context,"请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result=responseInfo.result;
                LogUtils.i(result);
                try{
                    // getString and getBoolean throw when a key is missing, which lands in the
                    // catch and leaves the list unchanged with no message to the user.
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("result");
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("msg");
                    if(success){
                        // A successful response whose result is empty shows neither hospitals nor
                        // the empty-list text.
                        if(!TextUtils.isEmpty(data)){
                            List<MyHospitalModel> list = new Gson().fromJson(data,new TypeToken<List<MyHospitalModel>>(){}.getType());
                            if(list != null && list.size() > 0){
                                for(int i = 0 ; i < list.size() ; i++){
                                    SortModel sortModel = new SortModel();
                                    // Missing names display as "***". Logos become absolute URLs
                                    // by prefixing GlobalVar.httpUrl, or stay null. Empty codes
                                    // become null, which the click handler later turns into an
                                    // empty parameter.
                                    sortModel.setName(TextUtils.isEmpty(list.get(i).getHospital_name())?"***":list.get(i).getHospital_name());
                                    sortModel.setImageurl(TextUtils.isEmpty(list.get(i).getHospital_logo())?null:GlobalVar.httpUrl+list.get(i).getHospital_logo());
                                    sortModel.setHospitalCode(TextUtils.isEmpty(list.get(i).getHospital_code())?null:list.get(i).getHospital_code());
                                    SortModelList.add(sortModel);
                                }
                                adapter.updateListView(SortModelList);
                            }else{
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        Toast.makeText(MyHospitalActivity.this.context,TextUtils.isEmpty(msg)?"请求结果无效":msg,Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
