/*
 * Shows a pending payment as a web page for the selected items, plus either a pay button or a list
 * of drugstores fetched from the server. onCreate reads the checked PatientPay list and the page
 * URL from the intent extras, and the type of the first entry picks the mode. onStart then loads
 * the URL into the WebView. Both the pay button and a tap on a drugstore open PayMethodActivity
 * with request code 2048, and a 2046 result from it is passed back up before this screen closes.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.dratemex.healthcare.adapter.DrugstoreAdapter;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.DrugFirmInfo;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_not_pay_show)
public class NotPayShowActivity extends BaseActivity implements OnAdapterClickInterface {

    @ViewInject(R.id.webView)
    private WebView wv;

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.bt_pay)
    private Button bt_pay;

    @ViewInject(R.id.lv_srugStores)
    private ListView lv_srugStores;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    private Intent intent = null;
    private Bundle bundle = null;
    private Context context;
    private DrugstoreAdapter drugstoreAdapter;
    private ArrayList<PatientPay> patientPays_checked;
    private List<DrugFirmInfo> drugFirmInfos_search = new ArrayList<>();

    /**
     * A single client serves the drugstore request, and 5000 is its connection timeout in
     * milliseconds.
     */
    private HttpUtils http = new HttpUtils(5000);


    /**
     * Page address read from the extras in onCreate; onStart loads the WebView only when it is
     * non-null, so a missing extra leaves the page blank.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI = GlobalVar.isPrintLog;
        // Fills the @ViewInject fields and binds the @OnClick methods, so every view access below
        // depends on this running first.
        ViewUtils.inject(this);
        context = this;
        intent = getIntent();
        bundle = intent.getExtras();

        if (bundle != null) {

            // The extra must hold at least one entry, because its first element decides the mode
            // and the title and, for drugs, supplies the request parameters.
            patientPays_checked = (ArrayList<PatientPay>) bundle.getSerializable("patientPays_checked");
            String type = patientPays_checked.get(0).getType();
            // For a drug item the user pays by choosing a store from the list, so the pay button
            // is hidden; any other type pays directly through the button.
            if ("drug".equals(type)){
                lv_srugStores.setVisibility(View.VISIBLE);
                bt_pay.setVisibility(View.GONE);
                tv_notice.setVisibility(View.VISIBLE);
                getDrugStoreInfo();
            }else {
                tv_notice.setVisibility(View.GONE);
                bt_pay.setVisibility(View.VISIBLE);
                lv_srugStores.setVisibility(View.GONE);

            }
            url = bundle.getString("url");
            LogUtils.i(url);
            tv_title.setText(patientPays_checked.get(0).getTitle());

        }
    }

    private void getDrugStoreInfo (){
        // Queries stores for the first item only, sending its id and user patient id together with
        // the global hospital code and location.
        final String url =
                GlobalVar.httpUrl + "drugPlatForm/getAllAvaliableDrugFirmInfo.html?"
                        + "patientDrugId="+patientPays_checked.get(0).getId()
                        + "&hospitalCode=" + GlobalVar.hospitalCode
                        + "&latitudeLongitude=" + GlobalVar.longitude_latitude
                        + "&userPatientId=" + patientPays_checked.get(0).getUserPatientId()
                ;
        LogUtils.i(url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context,"请求失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                LogUtils.i(s);
                try {
                    // The reply must hold result, success and msg; if any is missing, getString or
                    // getBoolean throws and the catch below only prints the trace, leaving the
                    // list unchanged.
                    JSONObject obj = new JSONObject(s);

                    String result = obj.getString("result");

                    boolean success = obj.getBoolean("success");
                    String msg = obj.getString("msg");
                    if (success) {
                        if (!TextUtils.isEmpty(result)) {

                            //解析后台传回的数据
                            drugFirmInfos_search = new Gson().fromJson(result, new TypeToken<List<DrugFirmInfo>>() {}.getType());
                            // The adapter gets this activity as its click handler, so store taps
                            // arrive in onClick(int, int, boolean) with positions that index
                            // drugFirmInfos_search.
                            drugstoreAdapter = new DrugstoreAdapter(NotPayShowActivity.this,drugFirmInfos_search,NotPayShowActivity.this);
                            lv_srugStores.setAdapter(drugstoreAdapter);
                            Utils.setListViewHeightBasedOnChildren(lv_srugStores);
                            // When no stores come back, the store notice is hidden again.
                            if ("[]".equals(drugFirmInfos_search)||drugFirmInfos_search.size()<1) {
                                tv_notice.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A false success shows the server's msg, or a fallback text if msg is
                        // empty.
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.ib_back)
    private void back(View view) {
        super.onBackPressed();
    }

    /**
     * 检查检验项目的支付按钮: 打开支付方式页面
     */
    @OnClick(R.id.bt_pay)
    private void pay(View view) {
        Intent intent = new Intent(this, PayMethodActivity.class);
        intent.putExtra("patientPays_checked", patientPays_checked);
        // Request code 2048 is matched in onActivityResult.
        startActivityForResult(intent, 2048);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the payment screen loads the page again.
        if (url != null) {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(url);

            // 当打开新链接时，使用当前的WebView，而不是新建一个WebView
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 2046 result from the payment screen is acted on: it is handed to this screen's
        // caller and the screen closes, while any other result leaves it open.
        if (requestCode == 2048 && resultCode == 2046) {
            setResult(2046);
            finish();
        }
    }

    @Override
    public void onClick(int position, boolean flag) {

    }

    @Override
    public void onClick(int position, int flag, boolean b) {
        // flag carries the id of the tapped view, and only the drugstore row starts a payment.
        switch (flag) {
            case R.id.ll_drugStore:
                //跳转到付款界面
                Intent intent = new Intent(this,PayMethodActivity.class);
                intent.putExtra("patientPays_checked",patientPays_checked);
                // Sends the store at the tapped position along with the items, e.g. position 2
                // sends drugFirmInfos_search.get(2).
                intent.putExtra("drugFirmInfo",drugFirmInfos_search.get(position));
                startActivityForResult(intent, 2048);
                break;
        }
    }
}
