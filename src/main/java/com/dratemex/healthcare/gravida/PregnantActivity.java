/*
 * Shows a pregnancy dashboard: it takes a start date from the first saved Datas record or from the
 * "last" intent extra, counts the days from that date to today, and shows the count as weeks and
 * days. The count drives three server requests: a knowledge item, a nutrition item and a check-up
 * item. Their replies fill the panel's text views, and the minus and plus buttons move the shown
 * date by one day and repeat the requests. Shared fields carry the state between steps: moci holds
 * the start date and chazhi the day count, while week and day are recomputed from chazhi before
 * each request reads them. Other taps open detail screens or web pages in GeneralActivity.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.BlPPwCheckTime;
import com.dratemex.healthcare.model.BlPPwKnowledge;
import com.dratemex.healthcare.model.Datas;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 孕中主面板界面
 */
public class PregnantActivity extends Activity implements View.OnClickListener {
    private TextView TV_data, TV_yingyang;
    private ImageView im_back;
    private TextView tv_baike, tv_nutrtion;
    private ImageView tv_add, tv_cut;
    private Context context;
    private String moci, doctor;
    private TextView tv_check, TV_tixing;
    private String checkDays;
    private LinearLayout ln_baogao;
    ArrayList<BlPPwKnowledge> blPPwKnowledgeArrayList = BaikeList.run();
    ArrayList<BlPPwCheckTime> blPPwCheckTimeArrayList = BlpList.run();
    private LinearLayout mianfeizixun, linearLayout;
    private TextView textView;
    private LinearLayout ln_taixin;
    private ImageView im_historys;
    private String currentDate;

    /**
     * dateAndTime starts at the moment the activity is built and is moved only by the day buttons;
     * chazhiAndTime is filled by riqi and read only by time to build checkDays.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    Calendar chazhiAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * getDateDays parses with this same pattern, and currentDate, newDate and checkDays are all
     * formatted with it, so a change here must be matched there.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
    Date curDate = new Date(System.currentTimeMillis());//System.currentTimeMillis()获取系统当前时间
    /**
     * An empty list makes onCreate fall back to the intent's "last" extra; otherwise only the
     * first record is read.
     */
    ArrayList<Datas> datasArrayList = DataList.run();

    /**
     * days, year and month are set by fromLast or update and copied into chazhiAndTime by riqi;
     * month is 0-based, as Calendar.MONTH expects.
     */
    private int days;
    private String newDate;
    private int year;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunfu);
        context = this;
        init();
        // moci must be set here because getDateDays needs it to compute chazhi, and updataData
        // needs chazhi.
        if (datasArrayList.size() == 0) {
            fromLast();
        } else {
            moci = datasArrayList.get(0).getLast();
        }
        currentDate = formatter.format(curDate);
        // chazhi is today minus the start date in whole days, for example 45 when the start date
        // was 45 days ago.
        chazhi = getDateDays(currentDate, moci);
        updataData();
        // This second branch fills year, month and days for chazhiAndTime: the intent path parses
        // "last" again and copies the date as it is, and the saved path derives it from the record
        // in update. time() depends on this running first.
        if (datasArrayList.size() == 0) {
            fromLast();
            riqi();
        } else {
            update();
        }
        time();
        // Below week 3 no knowledge or nutrition request is sent, and updataData has already set
        // the placeholder texts. The list is cleared first so it holds only this refresh's
        // replies.
        if (week > 3 || week == 3) {
            blPPwKnowledgeArrayList.clear();
            postBaike();
            postNutrtion();
        }
        // tv_check shows the bare date until the postCheck reply appends the check content.
        tv_check.setText(checkDays);
        postCheck();
    }

    /**
     * 控件初始化
     */
    public void init() {
        // Every view registered here is routed through onClick by its id.
        TV_yingyang = (TextView) findViewById(R.id.TV_yingyang);
        TV_yingyang.setOnClickListener(this);

        linearLayout = (LinearLayout) findViewById(R.id.LN_zixun);
        linearLayout.setOnClickListener(this);

        TV_data = (TextView) findViewById(R.id.TV_date);
        TV_data.setOnClickListener(this);

        tv_add = (ImageView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);

        tv_cut = (ImageView) findViewById(R.id.tv_cut);
        tv_cut.setOnClickListener(this);

        tv_baike = (TextView) findViewById(R.id.tv_baike);
        tv_baike.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.textView);
        textView.setOnClickListener(this);

        im_back = (ImageView) findViewById(R.id.im_back);
        im_back.setOnClickListener(this);

        tv_nutrtion = (TextView) findViewById(R.id.tv_nutrtion);
        tv_nutrtion.setOnClickListener(this);

        ln_taixin = (LinearLayout) findViewById(R.id.ln_taixin);
        ln_taixin.setOnClickListener(this);

        tv_check = (TextView) findViewById(R.id.tv_check);
        tv_check.setOnClickListener(this);

        TV_tixing = (TextView) findViewById(R.id.TV_tixing);
        TV_tixing.setOnClickListener(this);

        mianfeizixun = (LinearLayout) findViewById(R.id.mianfeizixun);
        mianfeizixun.setOnClickListener(this);

        ln_baogao = (LinearLayout) findViewById(R.id.ln_baogao);
        ln_baogao.setOnClickListener(this);

        im_historys = (ImageView) findViewById(R.id.im_historys);
        im_historys.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;

            //按钮点击-1，日期往前推一天
            case R.id.tv_cut:
                // The list is cleared before the new requests so it holds only replies for the new
                // day. The guard tests for exactly zero, so from day 0 the date cannot move
                // earlier.
                blPPwKnowledgeArrayList.clear();
                if (chazhi == 0) {
                    Toast.makeText(context, "孕期不能小于0", Toast.LENGTH_LONG).show();
                } else {
                    // The shown date and chazhi move together, so the label and the requests
                    // agree. Unlike onCreate, requests are sent at every week here, so a
                    // successful reply can replace the placeholder text set by updataDate.
                    dateAndTime = extendDate(dateAndTime, -1);
                    newDate = formatter.format(dateAndTime.getTime());
                    chazhi = chazhi - 1;
                    updataDate();
                    postBaike();
                    postNutrtion();
                    // postCheck reuses the checkDays built once in onCreate, so the date in
                    // tv_check stays fixed while its content line follows the shifted week.
                    postCheck();
                }
                break;

            //按钮点击+1，日期往后推一天
            case R.id.tv_add:
                blPPwKnowledgeArrayList.clear();
                dateAndTime = extendDate(dateAndTime, 1);
                newDate = formatter.format(dateAndTime.getTime());
                chazhi = chazhi + 1;
                updataDate();
                postBaike();
                postNutrtion();
                postCheck();
                break;
            case R.id.ln_taixin:
                //跳转到胎心
                Intent intents = new Intent(context, TaiXinActivity.class);
                // Passes the whole label text, the date line and the week line together.
                intents.putExtra("datas", TV_data.getText().toString());
                startActivity(intents);
                break;
            case R.id.im_historys:
                // The user id goes into the history URL's query, so a null id shows a toast
                // instead of opening the page.
                if (GlobalVar.users.getUser_id() == null) {
                    Toast.makeText(context, "用户为空，请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, GeneralActivity.class);
                    intent.putExtra("URL", GlobalVar.httpUrl + "/BlPFetalheartmonitor/toJumpBlPFetalheartmonitor.html?userId=" + GlobalVar.users.getUser_id() + "&clientType=0");
                    intent.putExtra("hideTitle", "历史记录");
                    startActivity(intent);
                }
                break;

            case R.id.mianfeizixun:
                //跳转到医生的链接
                Intent intent = new Intent(this, GeneralActivity.class);
                intent.putExtra("URL", GlobalVar.httpUrl + "doctor/enterDoctorSearch.html?typeId=01&row=0&usersHospitalCode=1");
                intent.putExtra("hideTitle", "免费咨询");
                startActivity(intent);
                break;
            case R.id.ln_baogao:
                //报告查询链接
                Intent intent_baogao = new Intent(this, GeneralActivity.class);
                intent_baogao.putExtra("URL", GlobalVar.httpUrl + "medicalReportController/goTomedicalReportPage.html?hospitalCode=1&usersId=" + GlobalVar.users.getUser_id());
                intent_baogao.putExtra("hideTitle", "报告查询");
                startActivity(intent_baogao);
                break;
            case R.id.TV_tixing:
                Intent intentss = new Intent(context, CheckActivity.class);
                // moci is in the "年月日" form, without zero padding when it came from fromLast.
                intentss.putExtra("last", moci);
                startActivity(intentss);
                break;
            case R.id.tv_check:
                Intent intentsss = new Intent(context, CheckActivity.class);
                intentsss.putExtra("last", moci);
                startActivity(intentsss);
                break;
            case R.id.textView:
                // Compares against the exact placeholder strings set in updataData, updataDate and
                // postBaike. If the wording changes in one place but not here, the tap opens
                // BaikeActivity even when no item was loaded.
                if (tv_baike.getText().toString().equals("孕期知识将从三周开始更新")) {
                    Toast.makeText(context, "孕期知识将从三周开始更新", Toast.LENGTH_LONG).show();
                } else if (tv_baike.getText().toString().equals("孕期知识已完毕")) {
                    Toast.makeText(context, "孕期知识已完毕", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(context, BaikeActivity.class));
                }
                break;
            case R.id.tv_baike:
                if (tv_baike.getText().toString().equals("孕期知识将从三周开始更新")) {
                    Toast.makeText(context, "孕期知识将从三周开始更新", Toast.LENGTH_LONG).show();
                } else if (tv_baike.getText().toString().equals("孕期知识已完毕")) {
                    Toast.makeText(context, "孕期知识已完毕", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(context, BaikeActivity.class));
                }
                break;
            case R.id.TV_yingyang:
                // Same check for the nutrition strings; TV_yingyang, tv_nutrtion and LN_zixun
                // share this behaviour.
                if (tv_nutrtion.getText().toString().equals("营养课堂将从三周开始更新")) {
                    Toast.makeText(context, "营养课堂将从三周开始更新", Toast.LENGTH_LONG).show();
                } else if (tv_nutrtion.getText().toString().equals("营养课堂已结束")) {
                    Toast.makeText(context, "营养课堂已结束", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(context, NutritionActivity.class));
                }
                break;
            case R.id.tv_nutrtion:
                if (tv_nutrtion.getText().toString().equals("营养课堂将从三周开始更新")) {
                    Toast.makeText(context, "营养课堂将从三周开始更新", Toast.LENGTH_LONG).show();
                } else if (tv_nutrtion.getText().toString().equals("营养课堂已结束")) {
                    Toast.makeText(context, "营养课堂已结束", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(context, NutritionActivity.class));
                }
                break;
            case R.id.LN_zixun:
                if (tv_nutrtion.getText().toString().equals("营养课堂将从三周开始更新")) {
                    Toast.makeText(context, "营养课堂将从三周开始更新", Toast.LENGTH_LONG).show();
                } else if (tv_nutrtion.getText().toString().equals("营养课堂已结束")) {
                    Toast.makeText(context, "营养课堂已结束", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(context, NutritionActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 求两个日期相差的天数
     *
     * @param date1 第一个时间
     * @param date2 第二个时间
     * @return 两个日期相差天数
     */
    public static int getDateDays(String date1, String date2) {
        int days = 0;
        // Keeping only the part before the first space drops any time suffix.
        date1 = date1.split(" ")[0];
        date2 = date2.split(" ")[0];
        // When parsing, MM and dd also accept unpadded numbers because 年 and 月 separate the
        // fields, so a moci rebuilt by fromLast still parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date date = sdf.parse(date1);
            Date dateBegin = sdf.parse(date2);
            // Integer division truncates toward zero: date1 nine days after date2 gives 9, and
            // date1 before date2 gives a negative count.
            days = (int) ((date.getTime() - dateBegin.getTime()) / 1000 / 60 / 60 / 24);
        } catch (Exception e) {
            // Any parse failure returns 0, the same result as two equal dates.
            return 0;
        }
        return days;
    }

    //天数，周数
    private int week;
    private int day;
    /**
     * chazhi is the day count since the start date; tv_cut and tv_add change it by one.
     */
    private int chazhi;

    /**
     * 更新孕期日期
     */
    public void updataData() {
        // For example, chazhi 45 gives week 6 and day 3, shown as "孕6周3天"; 14 gives "孕2周"; 5 gives
        // "孕5天"; 0 gives "孕0天". Java's remainder keeps the sign, so a negative count shows a
        // negative day.
        week = chazhi / 7;
        day = chazhi % 7;
        if (week == 0 && day == 0) {
            TV_data.setText(currentDate + "\n孕" + day + "天");
        } else if (week == 0) {
            TV_data.setText(currentDate + "\n孕" + day + "天");
        } else if (day == 0) {
            TV_data.setText(currentDate + "\n孕" + String.valueOf(week) + "周");
        } else {
            TV_data.setText(currentDate + "\n孕" + String.valueOf(week) + "周" + day + "天");
        }
        // Weeks 3 to 39 leave both texts untouched, so postBaike and postNutrtion replies fill
        // them.
        if (week < 3) {
            tv_baike.setText("孕期知识将从三周开始更新");
            tv_nutrtion.setText("营养课堂将从三周开始更新");
        } else if (week > 39) {
            tv_baike.setText("孕期知识已完毕");
            tv_nutrtion.setText("营养课堂已结束");
        }
    }

    /**
     * Same logic as updataData but labelled with newDate, the date moved by the buttons; the two
     * methods must be kept in step.
     */
    public void updataDate() {
        week = chazhi / 7;
        day = chazhi % 7;
        if (week == 0 && day == 0) {
            TV_data.setText(newDate + "\n孕" + day + "天");
        } else if (week == 0) {
            TV_data.setText(newDate + "\n孕" + day + "天");
        } else if (day == 0) {
            TV_data.setText(newDate + "\n孕" + String.valueOf(week) + "周");
        } else {
            TV_data.setText(newDate + "\n孕" + String.valueOf(week) + "周" + day + "天");
        }
        if (week < 3) {
            tv_baike.setText("孕期知识将从三周开始更新");
            tv_nutrtion.setText("营养课堂将从三周开始更新");
        } else if (week > 39) {
            tv_baike.setText("孕期知识已完毕");
            tv_nutrtion.setText("营养课堂已结束");
        }
    }


    public static Calendar extendDate(Calendar src, long extendedDate) {
        Calendar out = Calendar.getInstance();
        // extendedDate is a long, so the product is computed in long: 84 days is 7,257,600,000 ms,
        // which is above int range. The shift adds fixed 24-hour blocks to a new Calendar in the
        // default time zone.
        out.setTimeInMillis(src.getTimeInMillis() + extendedDate * 24 * 60 * 60 * 1000);
        return out;
    }

    /**
     * 根据已保存的数据推算年、月、日并设置日期
     */
    public void update() {
        // Maps the stored fields arithmetically: stored month 10 gives month 1 in the same year,
        // and stored month 5 gives month 8 with year minus one. In both cases days is the stored
        // day minus 7, so a stored day of 3 gives -4.
        if (datasArrayList.get(0).getMonth() > 8) {
            month = datasArrayList.get(0).getMonth() - 9;
            year = datasArrayList.get(0).getYear();
            days = datasArrayList.get(0).getDays() - 7;
        } else {
            month = datasArrayList.get(0).getMonth() + 3;
            year = datasArrayList.get(0).getYear() - 1;
            days = datasArrayList.get(0).getDays() - 7;
        }
        riqi();
    }

    public void riqi() {
        chazhiAndTime.set(Calendar.YEAR, year);
        chazhiAndTime.set(Calendar.MONTH, month);
        // A Calendar from getInstance is lenient by default, so a zero or negative day such as -4
        // is normalised back into the previous month when the time is next read.
        chazhiAndTime.set(Calendar.DAY_OF_MONTH, days);
    }

    /**
     * 接收日期
     */
    public void fromLast() {
        // Reads fixed positions: characters 0-3, 5-6 and 8-9 must be year, month and day digits. A
        // missing extra throws NullPointerException and non-digits throw NumberFormatException.
        moci = getIntent().getStringExtra("last");
        year = Integer.parseInt((moci.substring(0, 4)));
        month = Integer.parseInt(moci.substring(5, 7)) - 1;
        days = Integer.parseInt(moci.substring(8, 10));
        // The rebuilt string has no zero padding: month digits "07" and day digits "05" end as
        // "7月5日" after the year.
        moci = year + "年" + (month + 1) + "月" + days + "日";
    }

    public void postBaike() {
        BlPPwKnowledge blPPwKnowledge = new BlPPwKnowledge();
        // Sends the current day and week; pw_type "1" tells this request apart from postNutrtion's
        // "2" on the same endpoint.
        blPPwKnowledge.setDays(String.valueOf(day));
        blPPwKnowledge.setWeeks(String.valueOf(week));
        blPPwKnowledge.setPw_type("1");
        String paramJson = new Gson().toJson(blPPwKnowledge);
        Utils.post(context, GlobalVar.httpUrl + "BlPPwKnowledge/getBlPPwKnowledgeByweeksDay.html", paramJson, new AsyncTaskInterface.OnHttpCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // Failed or empty replies leave the text as it was. Both this callback and
                // postNutrtion's add to the same list, and the order in which the replies arrive
                // is not fixed.
                if (success && !TextUtils.isEmpty(result)) {
                    BlPPwKnowledge blPPwKnowledge = new Gson().fromJson(result, new TypeToken<BlPPwKnowledge>() {
                    }.getType());
                    blPPwKnowledgeArrayList.add(blPPwKnowledge);
                    // week is read when the reply arrives, so a button press made in between
                    // decides this check.
                    if (week > 40) {
                        tv_baike.setText("孕期知识已完毕");
                    } else {
                        tv_baike.setText(blPPwKnowledge.getTitle());
                    }

                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException exception, String message) {

            }
        });
    }

    public void postNutrtion() {
        BlPPwKnowledge blPPwKnowledge = new BlPPwKnowledge();
        blPPwKnowledge.setDays(String.valueOf(day));
        blPPwKnowledge.setWeeks(String.valueOf(week));
        // pw_type "2" selects the nutrition item from the endpoint postBaike also uses.
        blPPwKnowledge.setPw_type("2");
        String paramJson = new Gson().toJson(blPPwKnowledge);
        Utils.post(context, GlobalVar.httpUrl + "BlPPwKnowledge/getBlPPwKnowledgeByweeksDay.html", paramJson, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                if (success && !TextUtils.isEmpty(result)) {
                    BlPPwKnowledge blPPwKnowledge = new Gson().fromJson(result, new TypeToken<BlPPwKnowledge>() {
                    }.getType());
                    blPPwKnowledgeArrayList.add(blPPwKnowledge);
                    // This callback has no upper week check, unlike postBaike, so a reply's title
                    // replaces "营养课堂已结束" whenever the server answers.
                    tv_nutrtion.setText(blPPwKnowledge.getTitle());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException exception, String message) {

            }
        });
    }

    public void postCheck() {
        BlPPwKnowledge blPPwKnowledge = new BlPPwKnowledge();
        // Picks the check week to ask for. Below 12 gives 12, 12 to 15 gives 16, then steps of
        // four up to 28 and steps of two up to 36. Week 36 gives 37, weeks 37 to 40 map to
        // themselves and later weeks to 40. For example, week 29 asks for 30.
        if (week < 12) {
            blPPwKnowledge.setWeeks("12");
        } else if ((week > 12 && week < 16) || week == 12) {
            blPPwKnowledge.setWeeks("16");
        } else if ((week > 16 && week < 20) || week == 16) {
            blPPwKnowledge.setWeeks("20");
        } else if ((week > 20 && week < 24) || week == 20) {
            blPPwKnowledge.setWeeks("24");
        } else if ((week > 24 && week < 28) || week == 24) {
            blPPwKnowledge.setWeeks("28");
        } else if ((week > 28 && week < 30) || week == 28) {
            blPPwKnowledge.setWeeks("30");
        } else if ((week > 30 && week < 32) || week == 30) {
            blPPwKnowledge.setWeeks("32");
        } else if ((week > 32 && week < 34) || week == 32) {
            blPPwKnowledge.setWeeks("34");
        } else if ((week > 34 && week < 36) || week == 34) {
            blPPwKnowledge.setWeeks("36");
        } else if (week == 36 || week == 37) {
            blPPwKnowledge.setWeeks("37");
        } else if (week == 38) {
            blPPwKnowledge.setWeeks("38");
        } else if (week == 39) {
            blPPwKnowledge.setWeeks("39");
        } else if (week == 40) {
            blPPwKnowledge.setWeeks("40");
        } else if (week > 40) {
            blPPwKnowledge.setWeeks("40");
        }
        String paramJson = new Gson().toJson(blPPwKnowledge);
        // The chosen week is sent twice, in the query string and in the JSON body.
        Utils.post(context, GlobalVar.httpUrl + "BlPPwCheckTime/getPwchecktimeByWeeks.html?weeks=" + blPPwKnowledge.getWeeks(), paramJson, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                if (success && !TextUtils.isEmpty(result)) {
                    BlPPwCheckTime blPPwCheckTime = new Gson().fromJson(result, new TypeToken<BlPPwCheckTime>() {
                    }.getType());
                    blPPwCheckTimeArrayList.add(blPPwCheckTime);
                    // Appends the reply's check content under checkDays, which was computed in
                    // onCreate.
                    tv_check.setText(checkDays + "\n产检重点：" + blPPwCheckTime.getCheckContent());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException exception, String message) {

            }
        });
    }

    public void time() {
        // 84 days after chazhiAndTime. On the intent path chazhiAndTime is the start date itself,
        // so checkDays falls 12 weeks after it.
        checkDays = formatter.format((extendDate(chazhiAndTime, 84)).getTime());
    }
}
