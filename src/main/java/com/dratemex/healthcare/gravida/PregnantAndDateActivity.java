/*
 * Lets the user set a due date either by picking it directly or by deriving it from the last
 * menstrual period, then saves it. Both date pickers write into the shared dateAndTime calendar
 * and into one Datas object, which is kept as the only entry of the list from DataList.run(). On
 * save, update() and riqi() turn that entry back into a last-period date in chazhiAndTime, and the
 * result is formatted into moci. After the user confirms, post() sends the shown due date and moci
 * to the server and the screen moves to TaiXinActivity. isButton selects the mode: 0 lets a tap on
 * the due date open the picker, 1 shows the last-period calculator and makes that tap do nothing.
 */
package com.dratemex.healthcare.gravida;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Datas;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 设置预产期和计算预产期页面
 */
public class PregnantAndDateActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "TimeDate";
	private LinearLayout ln_jisuanqi;
	private TextView tv_save;
	private LinearLayout ln_yuejing;
	private TextView tv_jisuanqi;
	private TextView tv_quxiao;
	private LinearLayout ln_shijian;
	private LinearLayout ln_yuchanqi;
	private TextView txtDate,tv_yuejing;
	private int year;
	private int month;
	private int days;
	private int yuejingMonthYear,yuejingYear,yuejingDayOfMonth;
	private int isStart=0;
    /**
     * An empty list is what the save handler treats as "no due date chosen yet".
     */
    ArrayList<Datas> datasArrayList = DataList.run();
    /**
     * The same Datas object is reused by both pickers; each listener clears the list before adding
     * it, so after any pick the list holds only this object.
     */
    Datas datas = new Datas();
    private int isButton=0;
    private ImageView Imback;
    //格式化时间
    DateFormat fmtDate = new SimpleDateFormat("yyyy年MM月dd日");
    private Context context;
    String nowDate;
    private String moci;
    /**
     * Captured once when the activity is created and used as the latest date the last-period
     * picker allows.
     */
    Date curDate = new Date(System.currentTimeMillis());
    /**
     * The due-date text that post() submits; upDateDate() and onCreate keep it equal to what
     * txtDate shows.
     */
    private String MoonDate;
     
    

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuchanqi);
        context=this;
        init();  	
        //如果上个界面没有传递产检日期，就以当日系统时间显示，否者以展示出传递过来的产检日期
        if(getIntent().getStringExtra("shezhi_childbirths")==null){                           	
        	txtDate.setText(fmtDate.format(dateAndTime.getTime()));
        	tv_yuejing.setText(fmtDate.format(dateAndTime.getTime()));
        }else{
        	txtDate.setText(getIntent().getStringExtra("shezhi_childbirths"));
        	tv_yuejing.setText(getIntent().getStringExtra("sheizhi_last"));
        }
        // Takes the initial due date from the displayed text, so a save with no new pick still
        // submits the passed-in or current date.
        MoonDate = txtDate.getText().toString();
	}
	public void init() {
		ln_jisuanqi = (LinearLayout) findViewById(R.id.ln_jisuanqi);
		ln_jisuanqi.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
		ln_yuejing = (LinearLayout) findViewById(R.id.ln_yuejing);
		ln_yuejing.setOnClickListener(this);
		tv_jisuanqi = (TextView) findViewById(R.id.tv_jisuanqi);
		tv_jisuanqi.setOnClickListener(this);
		tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
		tv_quxiao.setOnClickListener(this);
		ln_yuchanqi = (LinearLayout) findViewById(R.id.ln_yuchanqi);
		ln_yuchanqi.setOnClickListener(this);
		ln_shijian = (LinearLayout) findViewById(R.id.ln_shijian);
		ln_shijian.setOnClickListener(this);
		txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setClickable(true);
        txtDate.setFocusable(true);
        txtDate.setOnClickListener(this);
        tv_yuejing = (TextView) findViewById(R.id.tv_yuejing);
        tv_yuejing.setClickable(true);
        tv_yuejing.setFocusable(true);
        tv_yuejing.setOnClickListener(this);
        Imback = (ImageView) findViewById(R.id.im_pregnantiBack);
		Imback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.txtDate:
			// Only in direct mode (0) does a tap on the due date open the picker; in calculator
			// mode the date comes from the last-period picker instead.
			if(isButton==0){
				updateTime();
			}else if(isButton==1){
				
			}
			break;
		case R.id.ln_jisuanqi:
			// Calculator mode hides the save button, so the user must confirm or cancel the
			// calculation before saving.
			isButton=1;
			ln_shijian.setBackground(getResources().getDrawable(R.color.category_tab_text));
			tv_save.setVisibility(View.GONE);
			ln_yuejing.setVisibility(View.VISIBLE);
			 break;
		case R.id.tv_save:
			if(datasArrayList.size()==0){
				Toast.makeText(context, "请输入预产期", Toast.LENGTH_LONG).show();
			}else{
			// The order matters: update() reads the list entry, riqi() writes chazhiAndTime from
			// it, and only then can moci be formatted from chazhiAndTime.
			update();
			riqi();
			moci = fmtDate.format(chazhiAndTime.getTime());
			datas.setLast(moci);
			new AlertDialog.Builder(context).setTitle("提示").setMessage("您的预产期已设置为:"+"\n"+txtDate.getText()+"\n"
				 +"您可以在我的设置里进行修改").setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//提交日期后跳转到胎心监护界面
						post();		
						finish();
			            startActivity(new Intent(context,TaiXinActivity.class));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
		}		
			break;
		case R.id.tv_yuejing:
			updateyuejing();
			break;
		case R.id.ln_yuchanqi:
			startActivity(new Intent(context,KnowledgeActivity.class));	
			break;
			
		// By now the last-period listener has already moved dateAndTime forward to the due date,
		// so upDateDate() only copies it into the display and MoonDate.
		case R.id.tv_jisuanqi:
			isButton=0;
			upDateDate();
			tv_save.setVisibility(View.VISIBLE);
			ln_yuejing.setVisibility(View.GONE);
			ln_shijian.setBackground(getResources().getDrawable(R.color.white));
			break;
			
		// Only the mode views are restored; dateAndTime and the list keep whatever the last-period
		// picker set.
		case R.id.tv_quxiao:
			isButton=0;
			tv_save.setVisibility(View.VISIBLE);
			ln_yuejing.setVisibility(View.GONE);
			ln_shijian.setBackground(getResources().getDrawable(R.color.white));
			break;
		default:
			break;
		}
	}
     
   /**
    * 修改本地的预设产检日期
    */
	private void upDateDate() {
		// The same formatted string goes to MoonDate, the display and nowDate.
		MoonDate = fmtDate.format(dateAndTime.getTime());
		txtDate.setText(fmtDate.format(dateAndTime.getTime()));
		nowDate =fmtDate.format(dateAndTime.getTime());
	}	
	
	/**
	 * Called from the last-period listener before dateAndTime is moved forward, so the shown text
	 * is the period date itself.
	 */
	private void upDataYuejing() {
		tv_yuejing.setText(fmtDate.format(dateAndTime.getTime()));
	}
	/**
	 * Shared by both pickers and the display; it starts at the current time, and each picker opens
	 * on its current value.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	//最后一次月经的时间
	Calendar yuejingAndTime = Calendar.getInstance(Locale.CHINA);	
	
	// 设置预产期的插值
	Calendar chazhiAndTime = Calendar.getInstance(Locale.CHINA);
   
	/**
	 * 系统的日历框
	 */
    DatePickerDialog.OnDateSetListener data = new DatePickerDialog.OnDateSetListener(){
    	
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear,
    			int dayOfMonth) {
    		// Clearing first keeps the reused Datas object as the single list entry, even when the
    		// user picks more than once.
    		datasArrayList.clear();
    		isStart=1;
    		dateAndTime.set(Calendar.YEAR, year);
    		dateAndTime.set(Calendar.MONTH, monthOfYear);
    		dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    		upDateDate();
    		datas.setYear(year);
    		datas.setMonth(monthOfYear);
    		datas.setDays(dayOfMonth);
    		datasArrayList.add(datas);
    	}
    };
    /**
     * 最后一次月经日期框
     */
    DatePickerDialog.OnDateSetListener yuejing = new DatePickerDialog.OnDateSetListener(){
    	
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear,
    			int dayOfMonth) {
    		datasArrayList.clear();
    		isStart=0;
    		dateAndTime.set(Calendar.YEAR, year);
    		dateAndTime.set(Calendar.MONTH, monthOfYear);
    		dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    		upDataYuejing();
    		// Adds nine months and seven days, written as minus three months plus one year for
    		// months after April (index 3). Example: monthOfYear 5, day 10 gives month 2, year +
    		// 1, day 17.
    		if(monthOfYear>3){
    			yuejingMonthYear = monthOfYear-3;
    			yuejingYear=year+1;
    			yuejingDayOfMonth=dayOfMonth+7;
    			dateAndTime.set(Calendar.YEAR, yuejingYear);
    			dateAndTime.set(Calendar.MONTH, yuejingMonthYear);
    			dateAndTime.set(Calendar.DAY_OF_MONTH, yuejingDayOfMonth);
    			datas.setYear(yuejingYear);
        		datas.setMonth(yuejingMonthYear);
        		datas.setDays(yuejingDayOfMonth);
        		datasArrayList.add(datas);//把预产期日期放到集合里面去  
    		}else if(monthOfYear<3||monthOfYear==3){
    			yuejingMonthYear = monthOfYear+9;
    			yuejingYear=year;
    			yuejingDayOfMonth=dayOfMonth+7;
    			dateAndTime.set(Calendar.YEAR, yuejingYear);
    			dateAndTime.set(Calendar.MONTH, yuejingMonthYear);
    			dateAndTime.set(Calendar.DAY_OF_MONTH, yuejingDayOfMonth);
    			datas.setYear(yuejingYear);
        		datas.setMonth(yuejingMonthYear);
        		datas.setDays(yuejingDayOfMonth);
        		datasArrayList.add(datas);
    		}   		       		
    	}
    };
	/**
	 * 弹出预产期的日期选择框
	 */
	public void updateTime() {
		DatePickerDialog dateDlg = new DatePickerDialog(context,data,
				 dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				 dateAndTime.get(Calendar.DAY_OF_MONTH));
		dateDlg.show();
	}
	
	/**
	 * 最后一次月经的日期选择
	 */
	public void updateyuejing() {
		DatePickerDialog dateDlg = new DatePickerDialog(context,yuejing,
				 dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
				 dateAndTime.get(Calendar.DAY_OF_MONTH));
		// The last period cannot be later than the moment the activity was created.
		dateDlg.getDatePicker().setMaxDate(curDate.getTime());
		dateDlg.show();
	}
	
	public void update(){
		// Reverses the last-period rule by taking away nine months and seven days. Example: stored
		// month 12, day 17 gives month 3, same year, day 10; stored month 2, day 17 gives month 5,
		// year − 1, day 10. It throws if the list is empty, which the save handler checks first.
		if(datasArrayList.get(0).getMonth()>8){
			month = datasArrayList.get(0).getMonth()-9;
			year = datasArrayList.get(0).getYear();
			days = datasArrayList.get(0).getDays()-7;
		}else{
			month = datasArrayList.get(0).getMonth()+3;
			year = datasArrayList.get(0).getYear()-1;
			days = datasArrayList.get(0).getDays()-7;
		}
	}
	
	public void riqi(){
		// days can be zero or negative (e.g. day 3 becomes −4); the lenient default Calendar rolls
		// that back into the previous month.
		chazhiAndTime.set(Calendar.YEAR, year);
		chazhiAndTime.set(Calendar.MONTH, month);
		chazhiAndTime.set(Calendar.DAY_OF_MONTH, days);	
	}
	
	//提交预产期和最后一次月经日期
	public void post() {
		// Turns yyyy年MM月dd日 into yyyy-MM-dd for the request. It needs MoonDate, the shown due date,
		// and moci from the save handler.
		String MoonDatas = MoonDate.replace("年", "-").replace("月", "-").replace("日", "");
		String mocis = moci.replace("年", "-").replace("月", "-").replace("日", "");
		// The in-memory user and the local preference are updated only on success.
		Utils.get(context,
				GlobalVar.httpUrl+"users/saveChildbirthDayAndLateperiod.html?childbirth_date="+MoonDatas+"&lateperiod="+mocis+"&user_id="+GlobalVar.users.getUser_id(),
				new AsyncTaskInterface.OnHttpCallBack() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				if (success) {
					// Only the last-period string is kept locally; the due date goes only to the
					// server.
					GlobalVar.users.setLateperiod(mocis);
					SharedPreferencesUtils.setPregnantDate(context, mocis);
				}else{
					Toast.makeText(context, "保存失败，请重新输入", Toast.LENGTH_LONG).show();
				}	
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "保存失败，请重新输入", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
	} 
}
