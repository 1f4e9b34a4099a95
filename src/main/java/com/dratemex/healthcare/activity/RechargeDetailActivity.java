/*
 * Second step of a card top-up: shows the patient passed in the "patient" extra, fetches two
 * balance figures and lets the user enter a whole-number amount. getData reads blance and
 * blanceBack. setTextValue then shows blance and, when it is not smaller, blance minus blanceBack,
 * each rounded up by makeSum. The pay button checks that the amount is an integer from 1 to 2000
 * and posts the patient and amount as JSON. It then opens Pay2WebViewActivity with the text the
 * server returns.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.model.PatientOutPrepayRecord;
import com.dratemex.healthcare.model.RechargeCardModel;
import com.dratemex.healthcare.util.GlobalVar;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDetailActivity extends BaseActivity{
    private Patient patient;
    private TextView rd_patientName;
    private TextView rd_cardNum;
    private TextView rd_payment;
    private EditText et_recharge_money;
    private ImageButton ib_back;
    private PatientOutPrepayRecord prepayRecord;
    private TextView rd_yue;
    private TextView rd_daijiaofei;
    /**
     * Set from the patient in inite and sent as a query parameter by getData, so inite must run
     * first.
     */
    private String outPatId="";
    private String blanceBack="";
    private String blance="";
    private Context context;
    /**
     * Static reference to the most recently created instance; it is set in onCreate and not
     * cleared in this class.
     */
    public static Activity intance;
    /**
     * Holds the amount typed when the pay button was last pressed. The payment callback reads it
     * later to pass the amount on, so it stays the validated value unless the button is pressed
     * again.
     */
    private String money="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        context=this;
        intance=this;
        inite();
        getData();
    }
    public void inite(){
        // The new Patient is at once replaced by the intent extra. This requires the "patient"
        // extra set by RechargeActivity; without it the next line throws NullPointerException.
        patient=new Patient();
        patient=(Patient)getIntent().getSerializableExtra("patient");
        outPatId=patient.getHisOutPatId();
        rd_patientName=(TextView)findViewById(R.id.rd_patientName);
        rd_cardNum=(TextView)findViewById(R.id.rd_cardNum);
        rd_payment=(TextView)findViewById(R.id.rd_payment);
        et_recharge_money=(EditText)findViewById(R.id.et_recharge_money);
        rd_daijiaofei=(TextView)findViewById(R.id.rd_daijiaofei);
        rd_yue=(TextView)findViewById(R.id.rd_yue);

        String patientName=patient.getPatientName();
        String cardNum=patient.getHisCardCode();
        // Name and card number are written only when non-empty; otherwise the layout's own text
        // stays.
        if(patientName!=null&&!patientName.equals("")){
            rd_patientName.setText(patientName);
        }
        if(cardNum!=null&&!cardNum.equals("")){
            rd_cardNum.setText(cardNum);
        }
        ib_back=(ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rd_payment.setOnClickListener(new paymentHandle());
    }
    /** 从接口获得门诊预交金的返回值 */
    public void getData() {
        // Both values travel as query parameters of a POST with no body, and this HttpUtils is
        // built without a custom timeout.
        String url = GlobalVar.httpUrl + "patientOutPrepayRecord/patientOutPrepayToDetail.html?outPatId="+ outPatId+"&hospitalCode="+patient.getHospitalCode();
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);
                JSONObject obj;
                try {
                    obj = new JSONObject(jsonStr);
                    String msg = obj.getString("msg");
                    boolean success = obj.getBoolean("success");
                    // The catch below takes Exception, so a missing key or an unparsable number in
                    // setTextValue is only printed, and the figures not yet written stay as they
                    // were.
                    if (success) {
                        blanceBack=obj.getString("blanceBack");
                        blance=obj.getString("blance");
                        setTextValue(blanceBack,blance);
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The three figures persist between calls and start at 0. An empty string leaves the earlier
     * value in place.
     */
    float yue=0;
    float keyongyue=0;
    float daijiaofei=0;
    /**
     * Rounds a value up to two decimals. It is scaled by 1000 and truncated, and any non-zero
     * thousandths digit pushes it to the next hundredth. For 0.125, a is 125 and a%10 is 5, so a
     * becomes 130 and "0.13" is returned; for 12.5, a is 12500 and "12.5" comes back unchanged.
     * Digits past the third decimal are dropped before the check, and for negative input a%10 is
     * never positive, so the value is only truncated.
     */
    public String makeSum(float f1){
        int a=(int)(f1*1000);
        if (a%10>0){
            a=a-a%10+10;
            return String.valueOf((float)a/1000);
        }else {
            return String.valueOf((float)a/1000);
        }
    }
    public void setTextValue(String blanceBack,String blance){
        if (blanceBack!=null&&!blanceBack.equals("")){
            keyongyue = Float.parseFloat(blanceBack);
        }
        if (blance!=null&&!blance.equals("")){
            yue=Float.parseFloat(blance);
            rd_yue.setText(makeSum(yue)+"元");
        }
        // The difference is shown only when blance is at least blanceBack; otherwise rd_daijiaofei
        // keeps its earlier text. With blance 100 and blanceBack 80.5, "19.5元" is shown.
        if (yue>=keyongyue){
            daijiaofei=yue-keyongyue;
            rd_daijiaofei.setText(makeSum(daijiaofei)+"元");
        }
    }

    public class paymentHandle implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            money =et_recharge_money.getText().toString().trim();
            // trim never returns null, so only the empty check matters. An amount with a decimal
            // point is rejected before parsing, so only whole numbers reach the range test.
            if(money!=null&&!money.equals("")){
                if (money.indexOf(".")!=-1){
                    Toast.makeText(context,getString(R.string.recharge_notcontaindecimal_amount),Toast.LENGTH_SHORT).show();
                }else {
                    // parseInt accepts only an optional sign and digits within int range; digits
                    // beyond that range count as too large, any other text as too small.
                    int i;
                    try {
                        i=Integer.parseInt(money);
                    } catch (NumberFormatException e) {
                        i=money.matches("\\+?\\d+")?Integer.MAX_VALUE:0;
                    }
                   // Valid amounts run from 1 to 2000 inclusive. "0" or "-5" gives the minimum
                   // message, and "2001" or an overlong digit string gives the maximum message.
                   if(i<1){
                       Toast.makeText(context,getString(R.string.recharge_min_amount),Toast.LENGTH_SHORT).show();
                   }else if(i>2000){
                       Toast.makeText(context,getString(R.string.recharge_max_amount),Toast.LENGTH_SHORT).show();
                   }else{
                       PatientOutPrepayRecord popy = new PatientOutPrepayRecord();
                       RechargeCardModel rechargeCardModel=new RechargeCardModel();
                       // The amount is sent as the typed string, not the parsed int, so "+50" or
                       // "007" reach the server exactly as written.
                       popy.setAmount(money);
                       popy.setUserId(GlobalVar.users.getUser_id());
                       rechargeCardModel.setPatient(patient);
                       rechargeCardModel.setPopr(popy);
                       String json = new Gson().toJson(rechargeCardModel);
                       LogUtils.i(json);
                       String url = GlobalVar.httpUrl + "patientOutPrepayRecord/patientOutPrepayToAlipay.html";
                       LogUtils.i(url);
                       RequestParams params = new RequestParams();
                       // The header declares UTF-8 and the entity is encoded in UTF-8 to match, so
                       // non-ASCII patient names keep their characters.
                       params.setHeader("Content-Type", "application/json;charset=utf-8");
                       try {
                           StringEntity entity = new StringEntity(json, "UTF-8");
                           params.setBodyEntity(entity);
                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                           return;
                       }

                       HttpUtils httpUtils=new HttpUtils(5000);
                       httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                           @Override
                           public void onFailure(HttpException error, String msg) {
                               Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                           }
                           @Override
                           public void onSuccess(ResponseInfo<String> responseInfo) {
                               String jsonStr = responseInfo.result;
                               LogUtils.i(jsonStr);
                               JSONObject obj;
                               try {
                                   obj = new JSONObject(jsonStr);
                                   // result is passed on under PAY_HTML_KEY. A successful reply
                                   // with an empty result does nothing, and a missing key throws
                                   // JSONException, which is only printed.
                                   String result = obj.getString("result");
                                   boolean success = obj.getBoolean("success");
                                   String msg = obj.getString("msg");
                                   if (success) {
                                       if(!TextUtils.isEmpty(result)){
                                           Intent intent=new Intent(context,Pay2WebViewActivity.class);
                                           intent.putExtra(Pay2WebViewActivity.PAY_HTML_KEY,result);
                                           intent.putExtra(Pay2WebViewActivity.PAY_AMOUNT_COME_KEY,money);
                                           // Started for a result with PAY_REQUESTCODE, and the
                                           // amount goes along under PAY_AMOUNT_COME_KEY.
                                           startActivityForResult(intent, Pay2WebViewActivity.PAY_REQUESTCODE);
                                       }
                                   } else {
                                       Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_LONG).show();
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   }
                }

            }else {
                // Shown when the amount field is empty after trimming.
                Toast.makeText(RechargeDetailActivity.this.context, "请填写充值金额", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
