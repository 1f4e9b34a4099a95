/*
 * Shows one patient's health-record summary list, lets the user filter it by category and opens a
 * detail screen for a tapped entry. On creation, init reads the logged-in user id from GlobalVar
 * and the patient id from the launching intent, starts an asynchronous fetch of the patient's name
 * and sex, and wires the buttons, the drop-down PopMenu and the list. Every onResume reloads the
 * list: getSort when the shared sort field holds "1", "2" or "3", otherwise
 * getPatientHealthrecordCount. Both parse the same JSON envelope, drop some inpatient rows and
 * refill the one list the adapter shows. A row's type decides which activity and URL a tap opens.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.dratemex.healthcare.adapter.PatientHealthRecordCountAdapter;
import com.dratemex.healthcare.model.BlPatientHealthrecordCount;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.dratemex.healthcare.view.PopMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康档案界面
 */
public class HealthRecordActivity extends BaseActivity implements PopMenu.OnItemClickListener {
    /**
     * Created lazily by progressDialogInstance in the first request's onStart and reused by later
     * requests, so show and dismiss act on the same dialog.
     */
    private CustomProgressDialog progressDialog;
    private Context context;
    private TextView hr_username, hr_sex;
    private LinearLayout im_patientDetail;
    private ListView hr_list_patient, hr_mediclRecordlist;
    private LinearLayout hr_addMedicalRecord, hr_sendMessage, hr_addsuiFang, hr_more;
    /**
     * The one list instance handed to the adapter in init; both fetch methods clear and refill
     * this object instead of replacing it.
     */
    private List<BlPatientHealthrecordCount> blPatientHealthrecordCountList;
    private PatientHealthRecordCountAdapter patientHealthAdapter;
    private ImageButton hr_title_back;
    private ImageView hr_patientInfoDetail;
    private ProgressBar progress_bar;
    private PopMenu popMenu;
    private String userId;
    /**
     * Taken from the "userPatientId" intent extra; it keys all three server requests and is set on
     * every parsed row. If the extra is absent, string concatenation writes the text null into
     * each URL.
     */
    private String userPatientId;
    private int HANDLE_FRIEND_REQUEST = 1;
    /**
     * Current filter code shared by the menu handler, getSort and onResume; an empty string means
     * no filter, so onResume loads the full list.
     */
    private String sort = "";
    /**
     * Null until getPatientInfo succeeds; the detail button passes whatever this holds at tap
     * time.
     */
    private Patient patient;
    private TextView hr_show_null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_records);
        // Assigned before init because the listeners and request callbacks use this field for
        // toasts, dialogs and intents.
        context = this;
        init();
    }

    public void init() {
        userId = GlobalVar.users.getUser_id();

        userPatientId = getIntent().getStringExtra("userPatientId");
        // The request is asynchronous, so the name and sex views are looked up below before its
        // reply is handled.
        getPatientInfo();
        hr_show_null = (TextView) findViewById(R.id.hr_show_null);
        hr_sendMessage = (LinearLayout) findViewById(R.id.hr_sendMessage);
        hr_addsuiFang = (LinearLayout) findViewById(R.id.hr_addsuiFang);
        hr_addsuiFang.setOnClickListener(new addsuiFang());
        hr_more = (LinearLayout) findViewById(R.id.hr_more);
        hr_more.setOnClickListener(new morefun());
        hr_title_back = (ImageButton) findViewById(R.id.hr_title_back);
        hr_username = (TextView) findViewById(R.id.hr_username);
        hr_patientInfoDetail = (ImageView) findViewById(R.id.hr_patientInfoDetail);
        hr_sex = (TextView) findViewById(R.id.hr_sex);
        im_patientDetail = (LinearLayout) findViewById(R.id.im_patientDetail);
        hr_addMedicalRecord = (LinearLayout) findViewById(R.id.hr_addMedicalRecord);
        hr_list_patient = (ListView) findViewById(R.id.hr_list_patient);
        hr_mediclRecordlist = (ListView) findViewById(R.id.hr_mediclRecordlist);
        hr_title_back.setOnClickListener(new goback());
        im_patientDetail.setOnClickListener(new patientInfoDetail());

        ImageButton popmenu = (ImageButton) findViewById(R.id.btn_title_popmenu);
        popmenu.setOnClickListener(onViewClick);


        // Images and labels are matched by index: position n in both arrays forms menu item n, and
        // that index reaches onItemClick, so reordering one array means reordering the other and
        // the switch cases.
        popMenu = new PopMenu(this);
        popMenu.addImages(new int[]{R.drawable.xialajiancha, R.drawable.xialajianyan,
                R.drawable.xialachufa, R.drawable.xialabingli, R.drawable.xialasuifang, R.drawable.xialaquanbu});

        popMenu.addItems(new String[]{"检查", "检验", "处方", "病历", "随访记录", "全部信息"});
        popMenu.setOnItemClickListener(this);

        blPatientHealthrecordCountList = new ArrayList<BlPatientHealthrecordCount>();
        // The adapter receives the same list object that the fetch callbacks later clear and
        // refill.
        patientHealthAdapter = new PatientHealthRecordCountAdapter(this,
                blPatientHealthrecordCountList, hr_list_patient);
        hr_list_patient.setAdapter(patientHealthAdapter);
        hr_list_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every field is read from the adapter's own list at the tapped position.
                String type = patientHealthAdapter.getListDate().get(position).getType();
                String treatDate = patientHealthAdapter.getListDate().get(position).getTreat_date();
                String outPatientId = patientHealthAdapter.getListDate().get(position).getOut_pat_id();
                // This local shadows the activity's sort field, so the URLs carry the row's sort,
                // not the current menu filter.
                String sort = patientHealthAdapter.getListDate().get(position).getSort();
                String hospitalCode = patientHealthAdapter.getListDate().get(position).getHospital_code();
                String pattime = patientHealthAdapter.getListDate().get(position).getTreat_date();
                // The no-argument SimpleDateFormat uses the locale's default pattern. If parse
                // throws ParseException, pattime keeps the raw treat_date and goes into the URL
                // unchanged; otherwise it is rewritten in yyyy-MM-dd form.
                SimpleDateFormat sdf = new SimpleDateFormat();
                Date date = null;
                try {
                    date = sdf.parse(pattime);
                    SimpleDateFormat mm = new SimpleDateFormat("yyyy-MM-dd");
                    pattime = mm.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The row's type must be non-null here, because equals is called on it.
                if (type.equals("0")) {//进入住院
                    Intent it = new Intent(context, GeneralActivity.class);
                    // The inpatient and outpatient pages take identical query parameters and
                    // differ only in path; both use httpUrl, while type "10" uses webUrl.
                    String strUrl = GlobalVar.httpUrl + "suiFangPatient/showPatientHealthrecordInhos.html?out_pat_id=" + outPatientId + "&hospital_code=" + hospitalCode
                            + "&sort=" + sort + "&type=" + type + "&treat_date=" + pattime;
                    it.putExtra("URL", strUrl);
                    context.startActivity(it);
                } else if (type.equals("1")) {//进入门诊
                    Intent it = new Intent(context, GeneralActivity.class);
                    String strUrl = GlobalVar.httpUrl + "suiFangPatient/showPatientHealthrecord.html?out_pat_id=" + outPatientId + "&hospital_code=" + hospitalCode
                            + "&sort=" + sort + "&type=" + type + "&treat_date=" + pattime;
                    it.putExtra("URL", strUrl);
                    context.startActivity(it);
                } else if (type.equals("5")) {//胎心
                    Intent it = new Intent(context, GeneralActivity.class);
                    // The row's out_pat_id is sent as the userId parameter, and the hideTitle
                    // extra goes along with the URL.
                    String strUrl = GlobalVar.httpUrl + "/BlPFetalheartmonitor/toJumpBlPFetalheartmonitor.html?userId=" + outPatientId + "&clientType=1";
                    it.putExtra("URL", strUrl);
                    it.putExtra("hideTitle", "历史记录");
                    startActivity(it);
                } else if (type.equals("8")) {//血压
                    // Uses no row data; the activity's own patient id is passed instead.
                    Intent it = new Intent(context, BloodPic.class);
                    it.putExtra("USER_PATIENT_ID", userPatientId);
                    startActivity(it);
                } else if (type.equals("9")) {//步数
                    Intent it = new Intent(context, Step.class);
                    it.putExtra("userId", userId);
                    startActivity(it);
                } else if (type.equals("10")) {
                    Intent it = new Intent(context, GeneralActivity.class);
                    String strUrl = GlobalVar.webUrl + "doctorMaintainMr/getMaintainMrReport.html?doctorMaintainMrId=" + outPatientId;
                    it.putExtra("URL", strUrl);
                    startActivity(it);
                }


            }

        });
    }

    /**
     * Only the title menu button is handled; the PopMenu drops down anchored below it.
     */
    View.OnClickListener onViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_title_popmenu) {
                // 呼出菜单
                popMenu.showAsDropDown(v);
            }
        }
    };

    /**
     * Menu positions map to sort codes: 0 gives "1", 1 gives "2", 3 gives "3", and 5 clears the
     * filter and loads the full list. Positions 2 and 4 reach default, which only shows a toast
     * and leaves sort and the list unchanged. Because sort persists, the next onResume repeats the
     * last chosen filter.
     */
    @Override
    public void onItemClick(int ID) {
        switch (ID) {
            case 0:
                sort = "1";//检查
                getSort();
                break;
            case 1:
                sort = "2";//检验
                getSort();
                break;

            case 3:
                sort = "3";//病历
                getSort();
                break;
            case 5:
                sort = "";
                getPatientHealthrecordCount();//全部信息
                break;

            default:
                Toast.makeText(context, "此项暂不支持筛选！", Toast.LENGTH_SHORT).show();
                break;
        }


    }

    private void getSort() {
        // doctorId and customer_main_id are sent empty; only the patient id and the current sort
        // vary.
        String strUrl = GlobalVar.webUrl + "BlPatientHealthrecordCount/getListPatientHealthrecordCountForSearch.html?usersPatientId=" + userPatientId + "&doctorId=&sort="
                + sort + "&customer_main_id=";
        // The 5000 passed to HttpUtils is its timeout in milliseconds.
        HttpUtils util = new HttpUtils(5000);
        util.send(HttpRequest.HttpMethod.GET, strUrl, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String info = responseInfo.result;
                LogUtils.i(info);

                try {
                    // getString and getBoolean throw JSONException when a key is missing, jumping
                    // to the catch and skipping everything below, including the dismiss call.
                    JSONObject obj = new JSONObject(info);
                    String result = obj.getString("result");
                    boolean success = obj.getBoolean("success");
                    String error = obj.getString("msg");

                    if (success) {
                        // When result is empty, the list and the empty-label keep their previous
                        // state.
                        if (!TextUtils.isEmpty(result)) {
                            blPatientHealthrecordCountList.clear();
                            List<BlPatientHealthrecordCount> CountList = new Gson().fromJson(result, new TypeToken<List<BlPatientHealthrecordCount>>() {
                            }.getType());

                            // A row is dropped only when its type is "0" and its sort contains
                            // "3". Example: three rows where one has type "0" and sort "1,3" leave
                            // two rows shown.
                            if (CountList.size() > 0) {
                                for (int i = 0; CountList.size() > i; i++) {
                                    CountList.get(i).setUsersPatientId(userPatientId);
                                    // 住院记录中 sort 含 "3" 的不显示
                                    if (CountList.get(i).getType().equals("0") && CountList.get(i).getSort().contains("3")) {

                                    } else {

                                        blPatientHealthrecordCountList.add(CountList.get(i));
                                    }
                                }
                                // Refreshes with the same list object and hides the "no data"
                                // label.
                                patientHealthAdapter.refreshData(blPatientHealthrecordCountList);
                                hr_show_null.setVisibility(View.GONE);
                            } else {
                                // The label follows the server's row count, not how many rows
                                // survived the filter.
                                patientHealthAdapter.refreshData(blPatientHealthrecordCountList);
                                hr_show_null.setVisibility(View.VISIBLE);
                            }
                        }


                    } else {
                        // Shows the server's msg, or the fallback text when msg is empty.
                        Toast.makeText(context, !TextUtils.isEmpty(error) ? error : "请求结果无效", Toast.LENGTH_SHORT).show();
                    }
                    Utils.dismissProgressDialog(progressDialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the dialog is dismissed and the current list stays on screen.
                Utils.dismissProgressDialog(progressDialog);
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Creates the shared dialog if needed before showing it.
                progressDialogInstance();
                Utils.showProgressDialog(context, progressDialog);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Lazily builds the single dialog shared by both list requests.
     */
    private void progressDialogInstance() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first list load happens here rather than
        // in init.
        if (sort.equals("1") || sort.equals("3") || sort.equals("2")) {
            getSort();
        } else {
            getPatientHealthrecordCount();
        }
    }

    /**
     * Same flow as getSort, but calls the unfiltered endpoint without a sort parameter; its
     * parsing and row filter are identical, so a change to one should be mirrored in the other.
     */
    public void getPatientHealthrecordCount(){
        String strUrl = GlobalVar.webUrl+"BlPatientHealthrecordCount/getListPatientHealthrecordCount.html?usersPatientId="+userPatientId+"&doctorId=&customer_main_id=";
        HttpUtils util = new HttpUtils(5000);
        util.send(HttpRequest.HttpMethod.GET, strUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json_healthRecord = arg0.result;
                LogUtils.i(json_healthRecord);
                try {
                    JSONObject obj = new JSONObject(json_healthRecord);
                    String result = obj.getString("result");
                    boolean success = obj.getBoolean("success");
                    String error = obj.getString("msg");
                    if (success) {
                        if (!TextUtils.isEmpty(result)) {
                            blPatientHealthrecordCountList.clear();
                            List<BlPatientHealthrecordCount> CountList = new Gson().fromJson(result, new TypeToken<List<BlPatientHealthrecordCount>>() {
                            }.getType());
                            // Prints the raw result to standard output in addition to the LogUtils
                            // line above.
                            System.out.println("CountList 621 = " + result);
                            if (CountList.size() > 0) {
                                for (int i = 0; CountList.size() > i; i++) {
                                    CountList.get(i).setUsersPatientId(userPatientId);
                                    // 住院记录中 sort 含 "3" 的不显示
                                    if (CountList.get(i).getType().equals("0") && CountList.get(i).getSort().contains("3")) {

                                    } else {

                                        blPatientHealthrecordCountList.add(CountList.get(i));
                                    }
                                }
                                patientHealthAdapter.refreshData(blPatientHealthrecordCountList);
                                hr_show_null.setVisibility(View.GONE);
                            } else {
                                patientHealthAdapter.refreshData(blPatientHealthrecordCountList);
                                hr_show_null.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        // Same message fallback as in getSort.
                        Toast.makeText(context, !TextUtils.isEmpty(error) ? error : "请求结果无效", Toast.LENGTH_SHORT).show();
                    }
                    Utils.dismissProgressDialog(progressDialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                progressDialogInstance();
                Utils.showProgressDialog(context, progressDialog);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.dismissProgressDialog(progressDialog);
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Looks the patient up by userspatient_id together with the global hospital code, and shows no
     * progress dialog.
     */
    public void getPatientInfo() {
        String strUrl = GlobalVar.httpUrl + "patient/getPatientByPatientIdAndUsersPatientId.html?patientId=-1&hospitalCode=" + GlobalVar.hospitalCode + "&userspatient_id=" + userPatientId;
        HttpUtils util = new HttpUtils(5000);
        util.send(HttpRequest.HttpMethod.GET, strUrl, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    String data = arg0.result;
                    JSONObject jsonData = new JSONObject(data);
                    String resultdata = jsonData.getString("result");
                    // Any exception in parsing, including a null patient from an empty result, is
                    // caught below and only logged.
                    patient = new Gson().fromJson(resultdata, new TypeToken<Patient>() {
                    }.getType());
                    // Only a non-empty name or sex overwrites the text the layout already shows.
                    if (patient.getPatientName() != null && !"".equals(patient.getPatientName())) {
                        hr_username.setText(patient.getPatientName());
                    }
                    if (patient.getSex() != null && !"".equals(patient.getSex())) {
                        hr_sex.setText(patient.getSex());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            // Failures are ignored: the labels keep their layout text and patient stays null.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onCancelled() {

            }
        });
    }


    /**
     * 点击患者列表界面的返回键
     */
    public class goback implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Closes this screen and returns to whatever activity launched it.
            HealthRecordActivity.this.finish();
        }
    }

    /**
     * 点击进入患者详细信息界面
     */

    public class patientInfoDetail implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(context, PatientBasicInformationActivity.class);
            // Passes the current patient field, which is still null if getPatientInfo has not
            // succeeded.
            intent.putExtra("patient", patient);
            startActivity(intent);
        }
    }


    private class addsuiFang implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only shows a toast; no follow-up screen is opened.
            Toast.makeText(context, "暂时不能随访", Toast.LENGTH_SHORT).show();
        }
    }

    private class morefun implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only shows a toast; the "more" button has no other action.
            Toast.makeText(context, "暂未开通此功能", Toast.LENGTH_SHORT).show();
        }
    }
}
