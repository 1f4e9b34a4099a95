/*
 * Shows a pregnancy week-and-day label with a date and loads nutrition knowledge for that week and
 * day from a server. On creation the counters come from the first element of a prepared list, or
 * default to week 3 day 0 when it is empty, and the label shows today's date. The previous and
 * next buttons move a date one day, step the week and day counters with carry or borrow at day 6
 * and day 0, relabel, and then call post(). post() sends the current week and day as JSON, and a
 * successful reply fills the title and the WebView. post() reads the counters, so it must run
 * after they are updated.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.BlPPwKnowledge;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NutritionActivity extends Activity implements View.OnClickListener {

    private TextView TV_date;
    private TextView tv_title;
    public boolean flag = true;
    private ImageView tv_add,im_back;
    private Context context;
    private int week;
    private int day;
    private String currentDate;
    private ImageView tv_cut;
    private WebView tv_knowledgecontent;
    private String newDate;
    /**
     * Built when the activity object is constructed, before onCreate; only its first element is
     * read, to seed the counters.
     */
    ArrayList<BlPPwKnowledge> blPPwKnowledgeArrayList = BaikeList.run();
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date curDate = new Date(System.currentTimeMillis());//获取当前时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrtion);
        context = this;
        init();
        
        // Week 3 day 0 is also the lowest point the previous button allows.
        if(blPPwKnowledgeArrayList.size()==0){
            day = 0;
            week = 3;
        }else{
            day = Integer.parseInt(blPPwKnowledgeArrayList.get(0).getDays());
            week = Integer.parseInt(blPPwKnowledgeArrayList.get(0).getWeeks());
        }
        if(day == 0){
            flag = false;
        }
        currentDate = formatter.format(curDate);
        updataData();
        post();
    }

    public void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        tv_knowledgecontent = (WebView) findViewById(R.id.tv_knowledgecontent);
        tv_knowledgecontent.setOnClickListener(this);
        TV_date = (TextView) findViewById(R.id.TV_date);
        TV_date.setOnClickListener(this);
        tv_add = (ImageView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_cut = (ImageView) findViewById(R.id.tv_cut);
        tv_cut.setOnClickListener(this);
        im_back = (ImageView) findViewById(R.id.im_back);
        im_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.im_back:
                finish();
                break;
            case R.id.tv_cut:
                // Week 3 day 0 is the floor: the toast is shown and neither the date nor the
                // counters change.
                if( week == 3 && day == 0 ){
                    Toast.makeText(context,"怀孕三周之前不提供营养知识",Toast.LENGTH_LONG).show();
                }else {
                    flag = true;
                    dateAndTime = extendDate(dateAndTime, -1);
                    newDate = formatter.format(dateAndTime.getTime());
                    // The counters are stepped before post() so that the request carries the new
                    // week and day.
                    updatecutWeekAndDays();
                    post();
                }
                break;
            case R.id.tv_add:
                flag = true;
                dateAndTime = extendDate(dateAndTime, 1);
                newDate = formatter.format(dateAndTime.getTime());
                updateWeekAndDays();
                post();
                break;
        }
    }

    //更新日期及显示
    public void updataData() {
        // The label reads "date, newline, 孕N周" on a whole week and adds "+D天" otherwise.
        if (day == 0) {
            TV_date.setText(currentDate + "\n孕" + String.valueOf(week) + "周");
        } else {
            TV_date.setText(currentDate + "\n孕" + String.valueOf(week) + "周+" + String.valueOf(day) + "天");
        }
    }

    //加一天
    public void updateWeekAndDays() {
        // Carry: day 6 rolls over to day 0 of the next week, e.g. 12周+6天 becomes 13周.
        if (day == 6) {
            day = 0 ;
            week = week + 1 ;
            TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周");
        } else if ( day == 0 ) {
            day = 1 ;
            flag = false;
            TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周+" + String.valueOf(day) + "天");
        }else{
            day = day + 1 ;
            TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周+" + String.valueOf(day) + "天");
        }
    }

    //减一天
    public void updatecutWeekAndDays() {
        // Borrow cases: day 1 drops to the whole week, and day 0 becomes day 6 of the previous
        // week, e.g. 13周 becomes 12周+6天.
        if( week == 3 && day == 0 ){
                Toast.makeText(context,"怀孕三周之前不提供营养知识",Toast.LENGTH_LONG).show();
        }else {
            flag = false;
            if (day == 1) {
                day = 0;
                TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周");
            } else if (day == 0) {
                day = 6 ;
                week = week - 1;
                TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周+" + String.valueOf(day) + "天");
            } else {
                day = day - 1;
                TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周+" + String.valueOf(day) + "天");
            }
        }
    }

    //按天数偏移日期
    public static Calendar extendDate(Calendar src, int extendedDate) {
        // Returns a new Calendar and leaves src unchanged. It shifts by a fixed 86,400,000 ms per
        // day rather than by calendar days; the cast makes the product long, so large counts do
        // not overflow int.
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(src.getTimeInMillis() + (long) 86400000 * extendedDate);
        return out;
    }

    public void post() {
        // The request body holds only the week and day, taken from the fields at call time, plus
        // the type "2".
        BlPPwKnowledge bl = new BlPPwKnowledge();
        bl.setDays(String.valueOf(day));
        bl.setWeeks(String.valueOf(week));
        bl.setPw_type("2");
        String json = new Gson().toJson(bl);
        Utils.post(context, GlobalVar.httpUrl + "BlPPwKnowledge/getBlPPwKnowledgeByweeksDay.html", json, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, Boolean result, String msg) {
                // The views change only when the call reports success and the body is non-empty;
                // otherwise the previous title and content stay.
                if (result && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    BlPPwKnowledge blPPwKnowledge = gson.fromJson(response, new TypeToken<BlPPwKnowledge>() {
                    }.getType());
                    tv_title.setText(blPPwKnowledge.getTitle());
                    // The HTML content string serves as both the base URL and the data, and msg is
                    // passed as the history URL.
                    tv_knowledgecontent.loadDataWithBaseURL(blPPwKnowledge.getKnowledgecontent(),blPPwKnowledge.getKnowledgecontent(),"text/html","utf-8",msg);
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            // Failures are not reported, so the screen keeps whatever it showed before.
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }
}
