/*
 * Lets the user build a medication reminder: pick a patient, pick drugs on a library screen,
 * choose times in four slots and a repeat cycle, then schedule alarms. At start a background
 * thread requests the patient list. The first patient and that patient's first card fill idnum,
 * orgcode and outpatidlist, and choosing another patient in the dialog reads them again. orgcode
 * must be set before the drug button opens DrugLibraryActivity, whose result fills the drug and
 * dose fields. Each time pick saves its slot through SharedPreferencesUtils, and the finish button
 * turns the last picked time and the cycle into AlarmManagerUtil alarms.
 */
package com.dratemex.healthcare.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.AlarmManagerUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.SelectRemindCyclePopup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 添加提醒页
 *
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private TextView first, second, third, fourth;//四个按钮

    /**
     * Card data for the chosen patient, read from the first entry of its cardList. orgcode stays
     * null until a card with ORG_CODE is read, and while it is null the drug button only shows a
     * toast.
     */
    private String idnum, outpatidlist, orgcode;

    private TextView tv_repeat_value;

    /**
     * Patient names in the same order as patientList, so a dialog index picks the matching map in
     * both.
     */
    private String patientNames[];

    private TextView drugName, jiliang;

    private TextView person_drug;

    private ImageButton drug;

    private Button bt_goBack, finish_button;//完成

    private AlarmManager alarmManager;//管理器

    private LinearLayout ln_repeat, ln_person;

    private LinearLayout allLayout;

    /**
     * 0 means every day, -1 means ring once, and any other value is a weekday bitmask in the form
     * read by parseRepeat.
     */
    private int cycle = 0;//周期
    /**
     * Passed unchanged as the last argument of every AlarmManagerUtil.setAlarm call.
     */
    private int ring = 1;//铃声

    private TimePickerView pvTime;// 时间选择器

    /**
     * "HH:mm" text from the latest picker choice, whichever slot it was for; setClock reads only
     * this value, so earlier slots are not scheduled.
     */
    private String time;// 调用选择器之后的时间

    private String hour;

    private String minuteString, hourString;// 分钟、小时的String形式

    /**
     * Holds patient names appended by getMessage, and is replaced by the chosen drug entries in
     * onActivityResult.
     */
    private ArrayList<String> nameList = new ArrayList<String>();

    /**
     * One map per patient as parsed from the server JSON; an empty list makes the patient row
     * request it again.
     */
    private ArrayList<Map<String, Object>> patientList = new ArrayList<Map<String, Object>>();

    private ArrayList<Map<String, String>> cardList = new ArrayList<Map<String, String>>();

    DateFormat fmtDate = new SimpleDateFormat("HH:mm");

    long firstTime = SystemClock.elapsedRealtime();

    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        context = this;// 一个上下文
        //获取系统服务
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // init must run after setContentView, because every findViewById in it depends on the
        // inflated layout.
        init();
    }

    /**
     * Binds the views and click handlers, sets up an hour-and-minute picker that does not wrap and
     * can be dismissed, and starts the patient list request on a new thread.
     */
    public void init() {
        first = (TextView) findViewById(R.id.firstTime);
        first.setOnClickListener(this);
        second = (TextView) findViewById(R.id.secondTime);
        second.setOnClickListener(this);
        third = (TextView) findViewById(R.id.thirdTime);
        third.setOnClickListener(this);
        fourth = (TextView) findViewById(R.id.fourthTime);
        fourth.setOnClickListener(this);
        drug = (ImageButton) findViewById(R.id.bt_drug);
        drug.setOnClickListener(this);
        drugName = (TextView) findViewById(R.id.drugName);//药品名字
        jiliang = (TextView) findViewById(R.id.jiliang);//剂量
        person_drug = (TextView) findViewById(R.id.person_drug);//人名

        ln_person = (LinearLayout) findViewById(R.id.ln_person);
        ln_person.setOnClickListener(this);
        ln_repeat = (LinearLayout) findViewById(R.id.ln_repeat);//周期
        ln_repeat.setOnClickListener(this);
        allLayout = (LinearLayout) findViewById(R.id.allLayout);
        tv_repeat_value = (TextView) findViewById(R.id.tv_repeat_value);//周期的文本
        finish_button = (Button) findViewById(R.id.finish_button);//完成按钮
        finish_button.setOnClickListener(this);
        bt_goBack = (Button) findViewById(R.id.bt_goBack);
        bt_goBack.setOnClickListener(this);
        pvTime = new TimePickerView(RemindActivity.this, TimePickerView.Type.HOURS_MINS);// 时间选择器
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // 时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picked Date becomes 24-hour text such as "08:30", then upDateDate routes it
                // into the slot recorded in iswho.
                time = getTime(date);
                upDateDate();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMessage();
            }
        }).start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 matches the request code used when opening DrugLibraryActivity, so only a confirmed
        // drug choice replaces nameList.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            nameList = (ArrayList<String>) data.getSerializableExtra("drugCheckde");
            loadDrug();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_goBack:
                finish();
                break;
            case R.id.finish_button:
                setClock();
                break;
            case R.id.bt_drug:
                // A null orgcode means no patient card has been read yet; the library screen gets
                // the card's orgcode, idnum and outpatidlist.
                if (orgcode == null) {
                    Toast.makeText(context, "该就诊人尚未绑定医院就诊卡", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, DrugLibraryActivity.class);
                    intent.putExtra("orgcode", orgcode);
                    intent.putExtra("idnum", idnum);
                    intent.putExtra("outpatidlist", outpatidlist);
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.firstTime:
                // iswho records which of the four slots opened the shared picker, because the
                // callback receives only the Date.
                iswho = 1;
                pvTime.show();
                break;
            case R.id.secondTime:
                iswho = 2;
                pvTime.show();
                break;
            case R.id.thirdTime:
                iswho = 3;
                pvTime.show();
                break;
            case R.id.fourthTime:
                iswho = 4;
                pvTime.show();
                break;
            case R.id.ln_repeat:
                // 选择提醒周期
                selectRemindCycle();
                break;
            case R.id.ln_person:
                // An empty patientList means the list has not arrived or came back empty, so it is
                // requested again instead of opening an empty chooser.
                if (patientList.size() == 0) {
                    getMessage();
                    Toast.makeText(context, "加载就诊人中，请稍后", Toast.LENGTH_LONG).show();
                } else
                    ShowChoise();
                break;
            default:
                break;
        }
    }

    public void updateTime() {
    }

    /**
     * 0 until a slot is tapped; upDateDate ignores any value other than 1 to 4.
     */
    private int iswho = 0;

    /**
     * Writes the picked time into the slot named by iswho and saves that slot with the current
     * drug, dose and patient text, so a slot saved before a drug is chosen stores the empty or
     * default texts.
     */
    private void upDateDate() {
        if (iswho == 1) {
            first.setText(time);
            SharedPreferencesUtils.setDrug(context, drugName.getText().toString(),
                    jiliang.getText().toString(), person_drug.getText().toString(),
                    first.getText().toString());
        } else if (iswho == 2) {
            second.setText(time);
            SharedPreferencesUtils.setDrug(context, drugName.getText().toString(),
                    jiliang.getText().toString(), person_drug.getText().toString(),
                    second.getText().toString());
        } else if (iswho == 3) {
            third.setText(time);
            SharedPreferencesUtils.setDrug(context, drugName.getText().toString(),
                    jiliang.getText().toString(), person_drug.getText().toString(),
                    third.getText().toString());
        } else if (iswho == 4) {
            fourth.setText(time);
            SharedPreferencesUtils.setDrug(context, drugName.getText().toString(),
                    jiliang.getText().toString(), person_drug.getText().toString(),
                    fourth.getText().toString());
        }

    }

    // 选中的药品 ("药名:剂量单位") 填入药品和剂量
    public void loadDrug() {
        // Entries arrive as "name:dose" and split at the first colon only, so "A:1片" and "B:2ml"
        // give names "A,B" and doses "1片,2ml".
        String names = "", doses = "";
        for (String drug : nameList) {
            String[] parts = drug.split(":", 2);
            names += (names.length() == 0 ? "" : ",") + parts[0];
            doses += (doses.length() == 0 ? "" : ",") + parts[1];
        }
        drugName.setText(names);
        jiliang.setText(doses);
    }

    /**
     * Requests the current user's patient list and, on success, shows the first patient by default
     * and takes card data from that patient's first card. Nothing changes on failure or cancel.
     */
    public void getMessage() {
        String url = GlobalVar.httpUrl + "SendMessageAndAddUerService/getPatientlist.html?"
                + "userId=" + GlobalVar.users.getUser_id();
        Utils.post(RemindActivity.this, url, "", new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current, boolean progress) {
            }

            @Override
            public void onSuccess(String content, Boolean flag, String error) {
                if (flag) {
                    Gson gson = new Gson();
                    // The reply body is read as a JSON array of objects, each expected to carry
                    // PATIENT_NAME and a cardList value.
                    patientList = gson.fromJson(content, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    if (patientList.size() != 0) {
                        person_drug.setText(patientList.get(0).get("PATIENT_NAME").toString());
                        person_drug.setTextColor(getResources().getColor(R.color.black));
                        for (int i = 0; i < patientList.size(); i++) {
                            // Each pass parses the first patient's cardList, so after the loop
                            // cardList always belongs to patient 0, matching the name shown above.
                            cardList = gson.fromJson(patientList.get(0).get("cardList").toString(), new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                            nameList.add(patientList.get(i).get("PATIENT_NAME").toString());
                        }
                        if (nameList.size() != 0) {
                            // The array is sized from nameList, so names added earlier stay ahead
                            // of the new ones.
                            patientNames = new String[nameList.size()];
                            nameList.toArray(patientNames);
                        }
                        if (cardList.size() != 0) {
                            for (int i = 0; i < cardList.size(); i++) {
                                idnum = cardList.get(0).get("CARD_NO").toString();
                                orgcode = cardList.get(0).get("ORG_CODE").toString();
                                if (cardList.get(0).get("HIS_OUT_PAT_ID").toString().contains(".")) {
                                    // Keeps the text before the first '.', so "12345.0" becomes
                                    // "12345"; a value without a dot is used as is.
                                    outpatidlist = cardList.get(0).get("HIS_OUT_PAT_ID").toString().substring(0, cardList.get(0).get("HIS_OUT_PAT_ID").toString().indexOf("."));
                                } else {
                                    outpatidlist = cardList.get(0).get("HIS_OUT_PAT_ID").toString();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    private void ShowChoise() {
        // The second argument is the dialog theme, given here as 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
        builder.setTitle("请选择就诊人");
        // which indexes patientNames and patientList alike, since both are built in the same
        // order in getMessage.
        builder.setItems(patientNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                person_drug.setText(patientNames[which]);
                Gson gson = new Gson();
                cardList = gson.fromJson(patientList.get(which).get("cardList").toString(), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                Log.d("sssssss", cardList.toString());
                // Each card field is read only if its key appears. With an empty card list or a
                // missing key it is null, and without ORG_CODE the drug button says there is no card.
                idnum = null;
                orgcode = null;
                outpatidlist = null;
                if (cardList.size() != 0) {
                    if (cardList.get(0).toString().contains("CARD_NO"))
                        idnum = cardList.get(0).get("CARD_NO").toString();
                    if (cardList.get(0).toString().contains("ORG_CODE"))
                        orgcode = cardList.get(0).get("ORG_CODE").toString();
                    if (cardList.get(0).toString().contains("HIS_OUT_PAT_ID")) {
                        // cut at the first '.' as in getMessage: "12345.0" becomes "12345"
                        outpatidlist = cardList.get(0).get("HIS_OUT_PAT_ID").toString().replaceAll("\\..*", "");
                    }
                }
            }
        });
        builder.show();

    }

    // 点击“完成”，即设置闹钟
    private void setClock() {

        // Both the time and a non-empty dose are required. Dose text only comes from a drug pick,
        // so this check also rejects a reminder with no drug chosen.
        if (time != null && time.length() > 0 && drugName.getText().toString() != null && !TextUtils.isEmpty(jiliang.getText().toString())) {
            // time comes from getTime in "HH:mm" form, so "07:45" gives hour 7 and minute 45.
            String[] times = time.split(":");
            if (cycle == 0) {
                // 每天
                AlarmManagerUtil.setAlarm(RemindActivity.this, 0,
                        Integer.parseInt(times[0]),
                        Integer.parseInt(times[1]), 0, 0, "闹钟响了", ring);
            } else if (cycle == -1) {// 一次性闹钟
                // The second argument is 0 for the daily branch, 1 here for one-shot and 2 in the
                // weekly loop.
                AlarmManagerUtil.setAlarm(RemindActivity.this, 1,
                        Integer.parseInt(times[0]),
                        Integer.parseInt(times[1]), 0, 0, "闹钟响了", ring);
            } else {// 每周闹钟
                // Flag 1 asks parseRepeat for day numbers, so cycle 5 gives "1,3" and two alarms
                // are set.
                String[] weeks = parseRepeat(cycle, 1).split(",");
                for (int i = 0; i < weeks.length; i++) {
                    // The loop index i goes in the fifth argument and the day number from 1 to 7
                    // in the sixth, so each weekday gets its own call.
                    AlarmManagerUtil.setAlarm(RemindActivity.this,
                            2,
                            Integer.parseInt(times[0]),
                            Integer.parseInt(times[1]),
                            i, Integer.parseInt(weeks[i]), "闹钟响了", ring);
                }
            }
            Toast.makeText(
                    RemindActivity.this, "闹钟设置成功", Toast.LENGTH_LONG)
                    .show();
            // The screen closes only after every alarm call has returned; on the error branch it
            // stays open.
            finish();
        } else {
            Toast.makeText(context, "药品或者剂量为空，清先选择药品，然后选择时间",
                    Toast.LENGTH_LONG).show();
        }

    }

    // 选择提醒周期
    public void selectRemindCycle() {

        SelectRemindCyclePopup fp = new SelectRemindCyclePopup(this);
        fp.showPopup(allLayout);
        // Code 7 carries a custom weekday bitmask as text, 8 means every day and 9 means once. Any
        // other code leaves the popup open and cycle unchanged.
        fp.setOnSelectRemindCyclePopupListener(new SelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {
            public void obtainMessage(int parameter, String cycleNumString) {
                switch (parameter) {
                    case 7:
                        // Integer.valueOf throws on text that is not a number, so the popup is
                        // expected to send only digits.
                        int cycleNum = Integer.valueOf(cycleNumString);
                        String cycleString = parseRepeat(cycleNum, 0);
                        tv_repeat_value.setText(cycleString);
                        cycle = cycleNum;
                        fp.dismiss();
                        break;
                    case 8:// 每天
                        tv_repeat_value.setText("每天");
                        cycle = 0;
                        fp.dismiss();
                        break;
                    case 9:// 只响一次
                        tv_repeat_value.setText("只响一次");
                        cycle = -1;
                        fp.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    //转换week的 数字 为 String
    public static String parseRepeat(int localClockRepeat, int flag) {
        // Reads bits 0 to 6 as Monday to Sunday. For example 5 (binary 101) gives "周一,周三" with
        // flag 0 and "1,3" with flag 1, and 0 is read as 127, all seven days.
        String repeat = "";
        String weekStr = "";
        if (localClockRepeat == 0) {
            localClockRepeat = 127;
        }
        // Each "% 2^(k+1) >= 2^k" test checks bit k, and the empty check leaves no leading comma
        // before the first day.
        if (localClockRepeat % 2 == 1) {
            repeat = "周一";
            weekStr = "1";
        }
        if (localClockRepeat % 4 >= 2) {
            if ("".equals(repeat)) {
                repeat = "周二";
                weekStr = "2";
            } else {
                repeat = repeat + "," + "周二";
                weekStr = weekStr + "," + "2";
            }
        }
        if (localClockRepeat % 8 >= 4) {
            if ("".equals(repeat)) {
                repeat = "周三";
                weekStr = "3";
            } else {
                repeat = repeat + "," + "周三";
                weekStr = weekStr + "," + "3";
            }
        }
        if (localClockRepeat % 16 >= 8) {
            if ("".equals(repeat)) {
                repeat = "周四";
                weekStr = "4";
            } else {
                repeat = repeat + "," + "周四";
                weekStr = weekStr + "," + "4";
            }
        }
        if (localClockRepeat % 32 >= 16) {
            if ("".equals(repeat)) {
                repeat = "周五";
                weekStr = "5";
            } else {
                repeat = repeat + "," + "周五";
                weekStr = weekStr + "," + "5";
            }
        }
        if (localClockRepeat % 64 >= 32) {
            if ("".equals(repeat)) {
                repeat = "周六";
                weekStr = "6";
            } else {
                repeat = repeat + "," + "周六";
                weekStr = weekStr + "," + "6";
            }
        }
        // Sunday is bit 6; any value from 64 to 127 gives a quotient of 1 here.
        if (localClockRepeat / 64 == 1) {
            if ("".equals(repeat)) {
                repeat = "周日";
                weekStr = "7";
            } else {
                repeat = repeat + "," + "周日";
                weekStr = weekStr + "," + "7";
            }
        }
        if (flag == 0) {
            return repeat;
        } else {
            return weekStr;
        }

    }


    /**
     * Formats in 24-hour form, so 2:05 pm gives "14:05"; this matches the format that setClock
     * splits.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

}
