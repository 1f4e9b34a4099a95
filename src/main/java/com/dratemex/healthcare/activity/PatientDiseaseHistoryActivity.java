/*
 * Lists the medical records of one of the logged-in user's patients and lets the user switch
 * patient, add a record or edit one. Loading is chained: init calls getPatient, whose success
 * picks the first patient, fills the header and calls getInHospitalInfo to fetch that patient's
 * records into the adapter. The patient dialog, the add button and the reload paths all share the
 * current choice, held in userPatientId, usersList and selectItem. Returning from the add or edit
 * screen with RESULT_OK clears the list and fetches it again.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.DiseaseHistoryAdapter;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.DoctorMaintainMr;
import com.dratemex.healthcare.model.ReportDate;
import com.dratemex.healthcare.model.UsersPatientInformation;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 描述：病历修改
 *
 */
public class PatientDiseaseHistoryActivity extends BaseActivity {

    private static final String TAG = PatientDiseaseHistoryActivity.class.getSimpleName();

    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private int EDIT_RECORD_REQUEST = 1;
    private int REPORT_DATES_REQUEST = 2;
    private int ADD_RECORD_REQUEST=3;
    /**
     * Backing list for the adapter; each non-empty fetch result replaces it, and it is cleared
     * before each reload.
     */
    private List<DoctorMaintainMr> ModelList;
    private int start_index = 0;
    private int end_index = 0;
    private DiseaseHistoryAdapter adapter;

    private CustomProgressDialog progressDialog;

    private ProgressBar progress_bar;
    private Context context;

    private ImageView im_add;

    private ImageButton pd_back;
    private ListView mrh_listView;
    private String userPatientId;
    private List<ReportDate> vistreports;
    /**
     * Stays null until getPatient succeeds, so the patient picker does nothing until then.
     */
    ArrayList<UsersPatientInformation> usersList;
    private LinearLayout ln_patient;
    private TextView tv_patientname, tv_patientsex, tv_patientage;
    String patients;
    String[] patient;
    private TextView tv_zanwu;
    private ImageView im_zanwu;
    private LinearLayout ln_zanwu;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 进度条显示
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.patient_disease_history);
        setProgressBarIndeterminateVisibility(true);

        context = PatientDiseaseHistoryActivity.this;

        init();
    }

    private void progressDialogInstance() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_RECORD_REQUEST && resultCode == RESULT_OK) {

            // Reloads the same patient after an edit.
            ModelList.clear();
            getInHospitalInfo(userPatientId);
        }else
        if (requestCode == REPORT_DATES_REQUEST && resultCode == RESULT_OK) {

            // Only empties the report-date list; no reload follows.
            vistreports.clear();
        } else // 添加跳转到MedicalRecordActivity
         if (requestCode == ADD_RECORD_REQUEST && resultCode == RESULT_OK) {
        ModelList.clear();
        // Reloads with the id the add screen puts in its result intent, so that intent must be
        // present and must carry userPatientId.
        getInHospitalInfo(data.getStringExtra("userPatientId"));
    }
    }

    public void init(){
        mrh_listView = (ListView) findViewById(R.id.mrh_listView);
        progress_bar=  (ProgressBar) findViewById(R.id.progress_bar);

        ModelList =new ArrayList<DoctorMaintainMr>();
        adapter = new DiseaseHistoryAdapter(PatientDiseaseHistoryActivity.this, ModelList,mrh_listView);
        mrh_listView.setAdapter(adapter);
        mrh_listView.setOnItemClickListener(onItemClickListener);

        tv_zanwu = (TextView) findViewById(R.id.tv_zanwu);
        im_zanwu = (ImageView) findViewById(R.id.im_zanwu);
        ln_zanwu= (LinearLayout) findViewById(R.id.ln_zanwu);

        ln_patient =(LinearLayout) findViewById(R.id.ln_patient);
        ln_patient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(usersList!=null){
                    // Names are copied in usersList order, so the dialog's which index points
                    // straight back into usersList, e.g. which 1 selects usersList.get(1).
                    patient = new String[usersList.size()];
                    for (int i = 0; i < usersList.size(); i++) {
                        patients = usersList.get(i).getUser_name();
                        patient[i] = patients;
                    }

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("请选择就诊人");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        //    设置一个单项选择下拉框
                        /**
                         * 第一个参数指定我们要显示的一组下拉单选框的数据集合
                         * 第二个参数代表索引，指定默认哪一个单选框被勾选上
                         * 第三个参数给每一个单选项绑定一个监听器
                         */
                        builder.setSingleChoiceItems(patient, selectItem, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                selectItem = which;
                                tv_patientname.setText(usersList.get(which).getUser_name());
                                tv_patientage.setText(usersList.get(which).getAge() + "岁");
                                tv_patientsex.setText(usersList.get(which).getSex());
                                userPatientId = usersList.get(which).getUserspatient_id();
                                // Makes the same null refresh the empty-result branch uses, before
                                // the new patient's records are fetched.
                                adapter.refreshData(null);
                                getInHospitalInfo(userPatientId);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }catch (IndexOutOfBoundsException e){
                    }
                }
            }
        });

        tv_patientname = (TextView) findViewById(R.id.tv_patientname);
        tv_patientsex = (TextView) findViewById(R.id.tv_patientsex);
        tv_patientage = (TextView) findViewById(R.id.tv_patientage);
        im_add = (ImageView) findViewById(R.id.im_add);
        im_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MedicalRecordActivity.class);
                intent.putExtra("userPatientId", userPatientId);
                // Both ids are set to the logged-in user's id.
                intent.putExtra("userId", GlobalVar.users.getUser_id());
                intent.putExtra("doctorId", GlobalVar.users.getUser_id());
                startActivityForResult(intent, ADD_RECORD_REQUEST);

            }
        });
        // 获取就诊人信息
        getPatient();

        vistreports = new ArrayList<>();

        pd_back= (ImageButton) findViewById(R.id.pd_back);
        pd_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // The tapped record is passed whole to the edit screen, and an OK result reloads the
            // list through EDIT_RECORD_REQUEST.
            DoctorMaintainMr doctorMr = (DoctorMaintainMr) parent.getItemAtPosition(position);

            // 病历列表中点击病历跳转到病历界面，修改。
            try {
                Intent intent = new Intent(PatientDiseaseHistoryActivity.this, EditMedicalRecordActivity.class);
                intent.putExtra("doctorMr", doctorMr);
                startActivityForResult(intent, EDIT_RECORD_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 根据userspatient_id获得病人历史的接口
     *
     */
    public void getInHospitalInfo(String userPatientId) {
        // Clears the list before the request, so a failed request leaves ModelList empty.
        ModelList.clear();
        DoctorMaintainMr doctorMr = new DoctorMaintainMr();
        doctorMr.setUserspatientId(userPatientId);
        doctorMr.setDoctorId(GlobalVar.users.getUser_id());
        Random random = new Random();
        // A random sdf value makes the URL differ between calls, e.g. two loads of the same
        // patient never share a URL; nextInt may also produce a negative number here.
        String url = GlobalVar.webUrl + "doctorMaintainMr/getDocMrsOfPatient.html?userspatientId=" + userPatientId + "&sdf=" + random.nextInt();

        Utils.get(context, url, new AsyncTaskInterface.OnHttpCallBack() {

            @Override
            public void onStart() {

                // The dialog is created on the first load and reused by later loads.
                progressDialogInstance();

                Utils.showProgressDialog(context, progressDialog);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // The dialog is closed on failure as well as on success.
                Utils.dismissProgressDialog(progressDialog);
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {

                Log.d(TAG, "success:" + success.toString());

                if (success) {

                    // 如果result为空则不更新列表
                    if (!TextUtils.isEmpty(result)) {
                        List<DoctorMaintainMr> doctorMaintainMr = new Gson().fromJson(result, new TypeToken<List<DoctorMaintainMr>>() {
                        }.getType());

                        // A non-empty list replaces ModelList and shows the list view; an empty
                        // one hides the list and shows the placeholder text and container, with
                        // the image left hidden.
                        if (doctorMaintainMr.size() > 0) {

                            ModelList = doctorMaintainMr;
                            adapter.refreshData(ModelList);

                            mrh_listView.setVisibility(View.VISIBLE);
                            tv_zanwu.setVisibility(View.GONE);
                            im_zanwu.setVisibility(View.GONE);
                            ln_zanwu.setVisibility(View.GONE);
                       }else{
                            mrh_listView.setVisibility(View.GONE);
                            adapter.refreshData(null);
                            tv_zanwu.setVisibility(View.VISIBLE);
                            im_zanwu.setVisibility(View.GONE);
                            ln_zanwu.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
                }

                // 隐藏进度条
                Utils.dismissProgressDialog(progressDialog);

            }
        });
    }
/**
 * Loads the user's patients and starts the record load for the first one; this is the only shown
 * path that sets usersList.
 */
public void getPatient(){
    String url=GlobalVar.httpUrl + "users/getUserPatientByUserId.html?userId="+GlobalVar.users.getUser_id();
    Utils.get(context, url, new AsyncTaskInterface.OnHttpCallBack() {
        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onFailure(HttpException exception, String message) {
            Toast.makeText(PatientDiseaseHistoryActivity.this,"onFailure", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String result, Boolean success, String msg) {
            if(success){
                if (!TextUtils.isEmpty(result)) {
                    // Gson builds an ArrayList for a List type, which the cast relies on.
                    usersList = (ArrayList<UsersPatientInformation>) new Gson().fromJson(result,
                            new TypeToken<List<UsersPatientInformation>>() {
                            }.getType());
                    // With no patients the header stays blank and no records are fetched.
                    if (usersList.isEmpty()) {
                        return;
                    }
                    tv_patientname.setText(usersList.get(0).getUser_name());
                    tv_patientage.setText(usersList.get(0).getAge() + "岁");
                    tv_patientsex.setText(usersList.get(0).getSex());
                    // The first patient becomes the current one, which matches selectItem's
                    // starting value of 0.
                    userPatientId = usersList.get(0).getUserspatient_id();
                    getInHospitalInfo(userPatientId);
                }
            }else {
                Toast.makeText(context,"获取就诊人信息失败",Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onCancelled() {
            Toast.makeText(PatientDiseaseHistoryActivity.this,"onCancelled", Toast.LENGTH_SHORT).show();

        }
    });};

    /**
     * Index of the patient last chosen in the picker; field initializers run before onCreate, so
     * it is 0 when the dialog first opens.
     */
    private int selectItem = 0;

}
