/*
 * Lets the user pick drugs from recent outpatient prescriptions and hands the picks back to the
 * caller. init reads the organisation code, id number and outpatient id list from the launching
 * intent, computes a seven-day date window ending today, and posts message 0 so that the handler
 * calls getMessage. getMessage sends those values as a Gson-built JSON body, and the first
 * returned record's "recipeList" is parsed into the rows DrugAdapter shows. Tapping a row toggles
 * its checkbox and a "name:doseunit" key in drugCheckde, which the OK button returns with
 * RESULT_OK.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.PatientRecipeInfo;
import com.dratemex.healthcare.model.PatientRecipeInfoFind;
import com.dratemex.healthcare.model.RecipeInfo;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DrugLibraryActivity extends BaseActivity implements View.OnClickListener, OnAdapterClickInterface {
    private ImageView im_goBack;//返回
    private Context context;
    private ListView listView;//历史药品列表
    private DrugAdapter drugAdapter;
    private Button buttonOK, buttonCancel;//onclick事件,button事件
    private RecipeInfo recipeInfo;
    private PatientRecipeInfo patientRecipeInfo;
    private PatientRecipeInfoFind patientRecipeInfoFind;
    /**
     * Raw response records; only the first record's "recipeList" is used.
     */
    private List<Map<String, Object>> hisDrugs = new ArrayList<>();
    /**
     * Rows for the list, each a map of string fields such as drugnamegb, specgb, unitdosegb,
     * unitgb and quantitygb; each response replaces it rather than merging into it.
     */
    private ArrayList<Map<String, String>> drugsSelected = new ArrayList<>();
    private String orgcode;
    private String idnum;
    private String outpatidlist;
    /**
     * Keys of the ticked drugs, kept without duplicates; both the adapter's tick state and the OK
     * result read from it.
     */
    private ArrayList<String> drugCheckde = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");//日期转换类型
    /**
     * Captured when the activity object is created; it is the "today" used for endTime.
     */
    private Date date = new Date(System.currentTimeMillis());
    private String endTime, startTime;
    /**
     * Starts at the current time and is moved back seven days in init to give startTime.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 starts the server query; any other code is ignored.
            switch (msg.what) {
                case 0:
                    getMessage();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_druglibrary);
        context = this;
        // The toast is shown before the query starts, because the list stays empty until the
        // response arrives.
        Toast.makeText(context, "数据加载中，请稍后", Toast.LENGTH_LONG).show();
        init();
    }

    /**
     * Both OnAdapterClickInterface callbacks do nothing here; selection is handled inside
     * DrugAdapter's row listener.
     */
    @Override
    public void onClick(int position, boolean clickHead) {

    }

    @Override
    public void onClick(int groupPosition, int checkId, boolean isChecked) {
        switch (checkId) {
            default:
                return;
        }
    }

    public void init() {
        orgcode = getIntent().getStringExtra("orgcode");
        idnum = getIntent().getStringExtra("idnum");
        outpatidlist = getIntent().getStringExtra("outpatidlist");

        // endTime 为今天，startTime 为七天前
        endTime = simpleDateFormat.format(date);
        // Calendar.add rolls over month and year boundaries, so seven days before the 3rd of a
        // month lands in the previous month.
        dateAndTime.add(Calendar.DAY_OF_MONTH, -7);
        startTime = simpleDateFormat.format(dateAndTime.getTime());
        im_goBack = (ImageView) findViewById(R.id.im_goBack);
        im_goBack.setOnClickListener(this);
        buttonOK = (Button) findViewById(R.id.bt_medicineSearch_ok);
        buttonOK.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.bt_medicineSearch_cancel);
        buttonCancel.setOnClickListener(this);
        // Posting a message instead of calling getMessage directly runs the query on the main
        // thread after onCreate has returned.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.im_goBack:
                finish();
                break;
            case R.id.bt_medicineSearch_cancel:
                finish();
                break;
            case R.id.bt_medicineSearch_ok:
                // OK with nothing picked only shows a toast and keeps the screen open.
                if (drugCheckde.size() == 0) {
                    Toast.makeText(context, "请选择药品", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The ArrayList is stored as a Serializable under "drugCheckde", for the
                    // caller to read from the result intent.
                    bundle.putSerializable("drugCheckde", drugCheckde);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    //请求服务器
    public void getMessage() {
        // The query body is this object serialised by Gson, so its JSON field names follow the
        // fields of PatientRecipeInfoFind.
        patientRecipeInfoFind = new PatientRecipeInfoFind();
        patientRecipeInfoFind.setOrgcode(orgcode);
        patientRecipeInfoFind.setIdnum(idnum);
        patientRecipeInfoFind.setOutpatidlist(outpatidlist);
        patientRecipeInfoFind.setStarttime(startTime);
        patientRecipeInfoFind.setEndtime(endTime);
        //把查询条件转为json字符串
        Gson gson = new Gson();
        String para = gson.toJson(patientRecipeInfoFind);
        String url = GlobalVar.server + "mms/outpatientrecipe/getoutpatientrecipeinfo.action";
        Utils.post(context, url, para, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {
                Log.d("onStart", "onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.d("onLoading", "onLoading");
            }

            @Override
            public void onCancelled() {
                Log.d("onCancelled", "onCancelled");
            }

            @Override
            public void onFailure(HttpException exception, String errorMessage) {
                Log.d("onFailure", "onFailure");
            }

            @Override
            public void onSuccess(final String result, Boolean isSuccess, String msg) {
                // A null result on success and an unsuccessful response end with the same toast;
                // an empty array shows nothing and leaves the list without an adapter.
                if (isSuccess) {
                    if (result != null) {
                        // Gson parses the array into maps with Object values, so recipeList may
                        // arrive as a nested structure or as text; its toString form is what gets
                        // parsed again below.
                        hisDrugs = new Gson().fromJson(result, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                        if (hisDrugs.size() != 0) {
                            // Every "/" is stripped before the second parse, e.g. the text "a/b"
                            // becomes "ab"; text without a "/" is parsed as it is.
                            if (hisDrugs.get(0).get("recipeList").toString().contains("/")) {
                                drugsSelected = new Gson().fromJson(hisDrugs.get(0).get("recipeList").toString().replace("/", ""), new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                            } else {
                                drugsSelected = new Gson().fromJson(hisDrugs.get(0).get("recipeList").toString(), new TypeToken<List<Map<String, String>>>() {
                                }.getType());
                            }
                            // The ListView is looked up here and given a new adapter on each
                            // successful, non-empty response.
                            listView = (ListView) findViewById(R.id.drugList);
                            // The activity itself is passed as the click callback.
                            drugAdapter = new DrugAdapter(context, drugsSelected, (OnAdapterClickInterface) context);
                            listView.setAdapter(drugAdapter);
                        }
                    } else {
                        Toast.makeText(context, "您最近暂未有处方信息", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "您最近暂未有处方信息", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 功能：自定义适配器类
     */
    private class DrugAdapter extends BaseAdapter {

        private Context context;
        private OnAdapterClickInterface onAdapterClickInterface;
        /**
         * The same list object the activity passed in, so the rows reflect that list directly.
         */
        private ArrayList<Map<String, String>> drugsSelected;

        public DrugAdapter(Context context, ArrayList<Map<String, String>> drugHistory, OnAdapterClickInterface onAdapterClickInterface) {
            this.context = context;
            this.drugsSelected = drugHistory;
            this.onAdapterClickInterface = onAdapterClickInterface;
        }

        @Override
        public int getCount() {//得到item的总数，并得到大小
            return drugsSelected.size();
        }

        @Override
        public Object getItem(int i) {
            return drugsSelected.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row inflates list_item and caches its views in the tag; a recycled row reuses
            // the cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                viewHolder.ll_hideinput = (LinearLayout) convertView.findViewById(R.id.ll_hideinput);
                viewHolder.tv_medicineName = (TextView) convertView.findViewById(R.id.tv_medicineName);
                viewHolder.tv_unitdosegb = (TextView) convertView.findViewById(R.id.tv_unitdosegb);
                viewHolder.tv_medicineSpec = (TextView) convertView.findViewById(R.id.tv_medicineSpec);
                viewHolder.tv_medicinePrice = (TextView) convertView.findViewById(R.id.tv_medicinePrice);
                viewHolder.tv_medicineStockVirtual = (TextView) convertView.findViewById(R.id.tv_medicineStockVirtual);
                viewHolder.tv_medicineAddress = (TextView) convertView.findViewById(R.id.tv_medicineAddress);
                viewHolder.cb_medicineSelected = (CheckBox) convertView.findViewById(R.id.cb_medicineSelected);
                viewHolder.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);
                viewHolder.tv_yongfa = (TextView) convertView.findViewById(R.id.tv_yongfa);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row must carry drugnamegb, specgb, unitdosegb, unitgb and quantitygb: get
            // returns null for a missing key, and toString on that null throws.
            if (drugsSelected.size() > 0) {
                viewHolder.tv_medicineName.setText(drugsSelected.get(i).get("drugnamegb").toString());
                viewHolder.tv_medicineSpec.setText("[" + drugsSelected.get(i).get("specgb").toString() + "]");
                // The route of use is looked for in the map's whole text form; when
                // "drugroutename" is absent a placeholder text is shown.
                if (drugsSelected.get(i).toString().contains("drugroutename")) {
                    viewHolder.tv_yongfa.setText(drugsSelected.get(i).get("drugroutename").toString());
                } else {
                    viewHolder.tv_yongfa.setText("暂无用法");
                }
                // Dose and unit are joined with no separator, e.g. "0.5" and "g" show as "0.5g".
                viewHolder.tv_unitdosegb.setText(drugsSelected.get(i).get("unitdosegb").toString() + drugsSelected.get(i).get("unitgb").toString());
                viewHolder.tv_integral.setText(drugsSelected.get(i).get("quantitygb").toString());
                // 复用的行按本行药品是否已选设置勾选
                viewHolder.cb_medicineSelected.setChecked(drugCheckde.contains(drugsSelected.get(i).get("drugnamegb").toString() + ":" + drugsSelected.get(i).get("unitdosegb").toString() + drugsSelected.get(i).get("unitgb").toString()));
                // Final copy so that the click listener below reaches this row's checkbox.
                final ViewHolder holder = viewHolder;
                viewHolder.ll_hideinput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the soft keyboard before the tick is toggled.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // 选中项以“药名:剂量单位”的形式保存
                        String drugKey = drugsSelected.get(i).get("drugnamegb").toString() + ":" + drugsSelected.get(i).get("unitdosegb").toString() + drugsSelected.get(i).get("unitgb").toString();
                        // The tap flips the checkbox and keeps drugCheckde in step: unticking
                        // removes the key and ticking adds it once. Example: drug "A" with dose
                        // "0.5" and unit "g" toggles the key "A:0.5g".
                        if (holder.cb_medicineSelected.isChecked()) {
                            holder.cb_medicineSelected.setChecked(false);
                            if (drugCheckde.contains(drugKey)) {
                                drugCheckde.remove(drugKey);
                            }
                        } else {
                            holder.cb_medicineSelected.setChecked(true);
                            if (!drugCheckde.contains(drugKey)) {
                                drugCheckde.add(drugKey);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Cached views of one row, stored as that row's tag.
         */
        public class ViewHolder {
            TextView tv_medicineName, tv_medicineSpec, tv_unitdosegb, tv_medicinePrice, tv_medicineStockVirtual, tv_medicineAddress, tv_integral, tv_yongfa;
            CheckBox cb_medicineSelected;
            LinearLayout ll_hideinput;
        }
    }
}
