/*
 * Shows a patient's unpaid charges as a checklist, keeps a running total of the chosen rows and
 * submits them for pre-payment. onCreate reads the patient and hospital ids from the intent and
 * wires the views, then getData posts for the charge list. The reply is parsed into PayList, every
 * row starts in the selection map, and the totals are shown. Row checkbox clicks in the adapter
 * and the select-all box both edit the shared map and SUM, and makeSum formats every amount shown
 * or sent. Tapping the settle area posts the selection and, when the server reports success, opens
 * the payment detail screen with it.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.AilpayModel;
import com.dratemex.healthcare.model.FormulationPayMain;
import com.dratemex.healthcare.model.PaymentListModel;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PaymentListActivity extends BaseActivity{
	private ListView listView1;
	private PaymentListAdapter adapter;
	private String hiscardCode, patientId, outPatId, hospitalCode,userSysId;
	/**
	 * Shared client with a 10 second timeout, used by the pre-payment post; the list request
	 * builds its own client.
	 */
	private HttpUtils http = new HttpUtils(10 * 1000);
	private List<PaymentListModel> PayList;
	private ImageButton ib_back;
	private CheckBox pl_removeAll;
	private LinearLayout pl_jiesuan;
	private Context context;
	/**
	 * Total of the selected rows, changed by row clicks and select-all, and sent rounded as
	 * payAmount.
	 */
	private float SUM = 0;
	/**
	 * Total of every loaded row, restored into SUM when select-all is ticked.
	 */
	private float ZongSum = 0;
	/**
	 * Running total of rows whose charge id is 22418 or 30411328; these rows stay in the selection
	 * when select-all is cleared.
	 */
	private float guahaoAndmenzhen = 0;
	private TextView pl_sumMoney, tv_chongzhijilu, tv_empty;
	private List<PaymentListModel> listModel;
	/**
	 * Current selection keyed by each row's autoId, so adding a row twice leaves a single entry.
	 */
	private Map<String, PaymentListModel> map;
	private List<PaymentListModel> passList;// 传给缴费详情的List
	/**
	 * Clickable row checkboxes gathered by getView, which select-all ticks or clears together.
	 */
	private List<CheckBox> CheckBoxList;
	/**
	 * Static handle to this screen, set in onCreate.
	 */
	public static Activity intance;
	private CustomProgressDialog progressDialog;
	/**
	 * Rows with the two fixed charge ids, keyed by autoId.
	 */
	private Map<String, PaymentListModel> guahaoAndmenzhenMap;
	/**
	 * Snapshot of all loaded rows keyed by autoId, copied into map when select-all is ticked.
	 */
	private Map<String, PaymentListModel> Zongmap;
	/**
	 * The row being bound in getView; payment1 holds the row before it, used for header grouping.
	 */
	private PaymentListModel payment;
	private PaymentListModel payment1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paylist);
		context = this;
		intance = this;
		// initImageView must run first, because it reads the ids getData puts in the URL and
		// creates the adapter that the response refreshes.
		initImageView();
		getData();
	}

	private void initImageView() {
		hiscardCode = getIntent().getStringExtra("hiscardCode");
		patientId = getIntent().getStringExtra("patientId");
		outPatId = getIntent().getStringExtra("outPatId");
		// The outPatId and userSysId extras must be present, since both are trimmed before use in
		// the list request.
		outPatId = outPatId.trim();
		hospitalCode = getIntent().getStringExtra("hospitalCode");
		userSysId=getIntent().getStringExtra("userSysId");
		userSysId=userSysId.trim();
		
		GlobalVar.users.getUser_id();
		CheckBoxList = new ArrayList<CheckBox>();
		listModel = new ArrayList<PaymentListModel>();
		map = new HashMap<String, PaymentListModel>();
		guahaoAndmenzhenMap= new HashMap<String, PaymentListModel>();
		Zongmap= new HashMap<String, PaymentListModel>();
		tv_chongzhijilu = (TextView) findViewById(R.id.tv_chongzhijilu);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		listView1 = (ListView) findViewById(R.id.listView);
		pl_jiesuan = (LinearLayout) findViewById(R.id.pl_jiesuan);
		pl_sumMoney = (TextView) findViewById(R.id.pl_sumMoney);
		pl_removeAll = (CheckBox) findViewById(R.id.pl_removeAll);
		pl_sumMoney = (TextView) findViewById(R.id.pl_sumMoney);
		
		//判空
		pl_jiesuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is copied into passList, which is both the detail part of the
				// request body and the list handed to the detail screen; an empty selection only
				// shows a toast.
				if (map != null&&map.size()>0) {
					passList = new ArrayList<PaymentListModel>();
					for (String key : map.keySet()) {
						passList.add(map.get(key));
					}
					toRecordData(passList);
				} else {
					Toast.makeText(context, "您未选择费用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//全选
		pl_removeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked=((CheckBox)v).isChecked();
				// Ticking selects everything: all collected checkboxes and model flags are set,
				// and map and SUM are restored from the full snapshot.
				if(isChecked){
					for (CheckBox cb : CheckBoxList) {
						cb.setChecked(true);
					}
				SUM=ZongSum;
				map.clear();
				Iterator iterator = Zongmap.keySet().iterator(); 
				while(iterator.hasNext()){ 
					String key=iterator.next().toString(); 
					map.put(key, Zongmap.get(key));
					Zongmap.get(key).setOnclick(true);
					}
				pl_sumMoney.setText(makeSum(SUM));
				pl_removeAll.setChecked(true);
				}else{
				for (CheckBox cb : CheckBoxList) {
					cb.setChecked(false);
				}
				// Clearing keeps only the fixed-fee rows in map and SUM, while every model's flag,
				// fixed fees included, is cleared.
				SUM=guahaoAndmenzhen;
				map.clear();
				Iterator iterator = guahaoAndmenzhenMap.keySet().iterator(); 
				while(iterator.hasNext()){ 
					String key=iterator.next().toString(); 
					map.put(key, guahaoAndmenzhenMap.get(key));
				}
				
				for(PaymentListModel aa:PayList){
					aa.setOnclick(false);
				}
				pl_sumMoney.setText(makeSum(SUM));
				pl_removeAll.setChecked(false);
				}
			}
		});
		//返回
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//充值记录
		tv_chongzhijilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PaymentHistoryActivity.class);
				startActivity(intent);
			}
		});
		PayList = new ArrayList<PaymentListModel>();
		adapter = new PaymentListAdapter(context, PayList, listView1);
		listView1.setAdapter(adapter);
	}
	/**
	 * 请求接口
	 */
	private void toRecordData(List<PaymentListModel> detailRecordJson) {
		// Wraps the main record (user, patient, outpatient id, hospital, rounded SUM) and the
		// chosen rows into one Gson JSON body and posts it; if the body cannot be encoded, the
		// method returns before any request.
		FormulationPayMain forpay = new FormulationPayMain();
		AilpayModel ailpay = new AilpayModel();
		String json = "";
		try {
			forpay.setUserId(GlobalVar.users.getUser_id());
			forpay.setPatientId(patientId);
			forpay.setHisOutPatId(outPatId);
			forpay.setHospitalCode(hospitalCode);
			// The rounded total shown on screen is sent.
			forpay.setPayAmount(makeSum(SUM));
			ailpay.setDetailRecordJson(detailRecordJson);
			ailpay.setMainRecordJson(forpay);
			json = new Gson().toJson(ailpay);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = GlobalVar.httpUrl + "formulationPay/formulationPrePay.html";
		LogUtils.i(url);
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=utf-8");
		StringEntity entity;
		try {
			entity = new StringEntity(json, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The result and success fields must both exist; a missing one throws inside the
				// try, and the screen stays as it is with no message.
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = arg0.result;
				LogUtils.i(jsonStr);
				// 解析json
				try {
					JSONObject obj = new JSONObject(jsonStr);
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					obj.getString("msg");
					if (success) {
						// result is passed on as mainId, together with the same passList that was
						// sent.
						Intent intent = new Intent(context, PaymentDetailActivity.class);
						intent.putExtra("PaymentList", (Serializable) passList);
						intent.putExtra("mainId", result);
						intent.putExtra("hiscardCode", hiscardCode);
						intent.putExtra("hospitalCode", hospitalCode);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				// The dialog is created lazily before the request starts and is dismissed in both
				// callbacks.
				progressDialogInstance();
				Utils.showProgressDialog(context, progressDialog);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 请求数据详单
	 */
	private void getData() {
		// Shows the dialog, then posts with every parameter in the query string and MainOrderIds
		// left empty; the callback dismisses the dialog.
		progressDialogInstance();
		Utils.showProgressDialog(context, progressDialog);
			String url = GlobalVar.httpUrl + "formulationPay/jumpToPayment.html?outPatId=" + outPatId
					+ "&userSysId=" + userSysId + "&MainOrderIds=&hospitalCode="+hospitalCode;
			LogUtils.i(userSysId+"---"+outPatId+"--");
			LogUtils.i(url);
			getdetailList(url);
	}
	private void getdetailList(String url){
		// Local client with a 15 second timeout, separate from the field of the same name.
		HttpUtils http = new HttpUtils(15000);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String jsonStr = arg0.result;
				LogUtils.i(jsonStr);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					// A false success shows the server's msg and leaves the list empty.
					if (!success) {
						Utils.dismissProgressDialog(progressDialog);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						return;
					}
					String result = obj.getString("result");
					// The outer "[" and "]" of result become quotes, the two outer characters are
					// cut, and brackets are put back. For example, [{..}] becomes "{..}", then
					// {..}, then [{..}]. Brackets inside item values are kept.
					String Charstr1 = result.replaceFirst("^\\[", "\"");// 将"["转化为"
					String	Charstr2 = Charstr1.replaceFirst("\\]$", "\"");// 将"]"转化为"
					String	zhongjie = Charstr2.substring(1,
							(Charstr2.length() - 1));// 去掉两端的"
					zhongjie = "[" + zhongjie + "]";// 加上两端的[]

					Gson gson = new Gson();
					// The parsed list replaces PayList; the adapter only receives it through
					// refreshData in caclulateSumMoneyandShow.
					PayList = gson.fromJson(zhongjie, new TypeToken<List<PaymentListModel>>() {
					}.getType());
					if (PayList.size() > 0) {
						tv_empty.setVisibility(View.GONE);
						caclulateSumMoneyandShow();
					} else {
						tv_empty.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dismissed after parsing, including when parsing throws.
				Utils.dismissProgressDialog(progressDialog);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 计算SUM(总金额)
	 */
	private void caclulateSumMoneyandShow() {
		// Puts every row into map, so the whole bill starts selected, and adds all amounts into
		// SUM. With amounts 10 (charge id 22418) and 25.5, SUM and ZongSum become 35.5 and
		// guahaoAndmenzhen becomes 10. Each amount must parse as a float; otherwise the exception
		// reaches the caller's catch.
		String ss;
		SUM = 0;
		if (PayList != null && PayList.size() > 0) {
			for (PaymentListModel model : PayList) {
				map.put(model.getAutoId(), model);
				float f = Float.parseFloat(model.getAmount());
				SUM += f;
				if(model.getChargeId().equals("22418")||model.getChargeId().equals("30411328")){
					guahaoAndmenzhen+=Float.parseFloat(model.getAmount());
					guahaoAndmenzhenMap.put(model.getAutoId(), model);
				}
			}
			ss = makeSum(SUM);
			ZongSum=SUM;
			// Zongmap is cleared and refilled from map so that select-all can restore the full
			// set.
			Zongmap.clear();
			Iterator iterator = map.keySet().iterator(); 
			while(iterator.hasNext()){ 
				String key=iterator.next().toString(); 
				Zongmap.put(key, map.get(key));
			}
			pl_sumMoney.setText(String.valueOf(ss));
			adapter.refreshData(PayList);
		} else {
			Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *  多余的的数字向上进一并小数点后留两位
	 */
	public String makeSum(float s) {
		// Rounds up to two decimals using the thousandths digit of the value truncated to an int.
		// For 3.125, fuzhu is 3125 and its last digit 5 is above zero, so (3120 + 10) / 1000 gives
		// 3.13. When that digit is zero the value is only scaled back, so 5.5 prints as 5.5 with
		// no trailing zero, because the float is turned to text in its default format. Digits past
		// the thousandths are dropped first.
		int fuzhu = (int) (s * 1000);
		String ss = "";
		if (fuzhu % 10 > 0) {
			ss = (((fuzhu - fuzhu % 10) + 10.0f) / 1000) + "";
		} else {
			ss = (fuzhu * 1.0f / 1000) + "";
		}
		return ss;
	}
	private void progressDialogInstance() {
		// Creates the dialog once and reuses it for every request.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	/**
	 * Binds each row and turns checkbox clicks into edits of the outer screen's map, SUM and the
	 * rows' onclick flags, so it only works as an inner class of this activity.
	 */
	public class PaymentListAdapter extends BaseAdapter {
		private Context context;
		private List<PaymentListModel> listdate;
		private ListView listView;
		ViewHolder viewHolder = null;

		public PaymentListAdapter(Context context, List<PaymentListModel> listdate, ListView listView) {
			this.context = context;
			this.listdate = listdate;
			this.listView = listView;
		}

		public List<PaymentListModel> getListdate() {
			return listdate;
		}

		public void setListdate(List<PaymentListModel> listdate) {
			this.listdate = listdate;
		}

		@Override
		public int getCount() {
			return listdate.size();
		}

		@Override
		public Object getItem(int position) {
			return listdate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			payment = listdate.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_payment, null);
				viewHolder.pl_feiyongname = (TextView) convertView.findViewById(R.id.pl_feiyongname);
				viewHolder.pl_shuliang = (TextView) convertView.findViewById(R.id.pl_shuliang);
				viewHolder.pl_shuliangdanwei = (TextView) convertView.findViewById(R.id.pl_shuliangdanwei);
				viewHolder.pl_checkbox = (CheckBox) convertView.findViewById(R.id.pl_checkbox);
				viewHolder.pl_zonge = (TextView) convertView.findViewById(R.id.pl_zonge);
				viewHolder.pl_LinearView = (LinearLayout) convertView.findViewById(R.id.pl_LinearView);
				viewHolder.pl_hearview = (LinearLayout) convertView.findViewById(R.id.pl_hearview);
				viewHolder.pl_doctorName=(TextView) convertView.findViewById(R.id.pl_doctorName);
				viewHolder.pl_createDate=(TextView) convertView.findViewById(R.id.pl_createDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set early so a recycled view does not keep the previous row's tick.
			viewHolder.pl_checkbox.setChecked(payment.isOnclick());
			
			String feiyongleixing = payment.getChargeType();
			// Rows with an empty charge type skip all the binding below.
			if (feiyongleixing == null || feiyongleixing.equals("")) {
			} else {
				int FeiYongType = Integer.parseInt(feiyongleixing);
				// Types below 100 are grouped by prescription code, and the header shows only on
				// the first row of a run. A previous row with an empty type counts as 100 and so
				// starts a new header. Rows A and B, both type 1 with code P1, show one header,
				// above A.
				if (FeiYongType < 100) {
					if (position > 0) {
						payment1 = listdate.get(position - 1);
						String leixin = payment1.getChargeType();
						int feiyongleixing1 = TextUtils.isEmpty(leixin) ? 100 : Integer.parseInt(leixin);
						String chufanghao1 = payment1.getPresCode();
						if (payment.getPresCode().equals(chufanghao1) && feiyongleixing1 < 100) {
							viewHolder.pl_hearview.setVisibility(View.GONE);
						} else {
							LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
							layoutParam.setMargins(10, 20, 10, 0);
							viewHolder.pl_LinearView.setLayoutParams(layoutParam);
							viewHolder.pl_hearview.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.pl_hearview.setVisibility(View.VISIBLE);
					}
				} else {
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					layoutParam.setMargins(10, 20, 10, 0);
					viewHolder.pl_LinearView.setLayoutParams(layoutParam);
				}
				String daifufeibianhao = payment.getAutoId();
				String yaowuming = payment.getChargeName();
				String shuliang = payment.getQuantity();
				String shuliangdanwei = payment.getUnit();
				String zonge = payment.getAmount();
				String chufanghao = payment.getPresCode();
				String feiyong = payment.getChargeType();
				String doctorName= payment.getBillDoc();
				String createDate= payment.getCreatTime();
				if (shuliang != null && !("").equals(shuliang)) {
					// Quantity is shown truncated to a whole number, so 2.7 displays as 2.
					String daiSize = String.valueOf((int) Float.parseFloat(shuliang));
					shuliang = daiSize;
					viewHolder.pl_shuliang.setText(shuliang);
				}
				if (zonge != null && !("").equals(zonge)) {
					// zonge now holds the rounded text, which is also what the tag carries at
					// index 3.
					String daiSize = String.valueOf(makeSum(Float.parseFloat(zonge)));
					zonge = daiSize;
					viewHolder.pl_zonge.setText(zonge + "元");
				}
				if (doctorName != null && !("").equals(doctorName)) {
					viewHolder.pl_doctorName.setText(doctorName);
				}
				if (createDate != null && !("").equals(createDate)) {
					viewHolder.pl_createDate.setText(createDate);
				}
				
				if (yaowuming != null && !("").equals(yaowuming)) {
					viewHolder.pl_feiyongname.setText(yaowuming);
					//挂号费和门诊费不让选择
					if(payment.getChargeId().equals("22418")||payment.getChargeId().equals("30411328")){
						viewHolder.pl_checkbox.setClickable(false);
						viewHolder.pl_checkbox.setBackgroundColor(getResources().getColor(R.color.darkgray));
					}else{
						viewHolder.pl_checkbox.setClickable(true);
						CheckBoxList.add(viewHolder.pl_checkbox);
					}
				}
				viewHolder.pl_shuliangdanwei.setText(TextUtils.isEmpty(shuliangdanwei) ? "" : shuliangdanwei);
				// Tag layout read by the click handler: autoId, prescription code, charge type,
				// rounded amount, name.
				final List<String> ab = new ArrayList<String>();
				ab.add(daifufeibianhao);
				ab.add(chufanghao);
				ab.add(feiyong);
				ab.add(zonge);
				ab.add(yaowuming);
				viewHolder.pl_checkbox.setTag(ab);
				// Drops any change listener a recycled box carries before its checked state is set
				// again below.
				viewHolder.pl_checkbox.setOnCheckedChangeListener(null);
				viewHolder.pl_checkbox.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						// checked is the row's state before this click; the flag is flipped at
						// once, and the rest of the handler uses the old value.
						boolean checked=listdate.get(position).isOnclick();
						if(checked){
							//每次点击完成后重新刷新一下，让其checkbox的状态和点击完成后相吻合
							listdate.get(position).setOnclick(false);
							adapter.notifyDataSetChanged();
						}else{
							listdate.get(position).setOnclick(true);
							adapter.notifyDataSetChanged();
						}
						List<String> abc = (List<String>) v.getTag();
						// The charge type must be numeric here. For types below 100, every row
						// with the same prescription code is added to or removed from map and SUM
						// together, so clicking one of two P1 rows of 3 and 4 adds 7.
						int feiyongleixing = Integer.parseInt(abc.get(2));
						if (feiyongleixing < 100) {
							for (int i = 0; i < listdate.size(); i++) {
								String hao = listdate.get(i).getPresCode();
								String daifufeidanhao = listdate.get(i).getAutoId();
								if (!checked) {
									if (abc.get(1).equals(hao)) {
										SUM = SUM + Float.parseFloat(listdate.get(i).getAmount());
										map.put(daifufeidanhao, listdate.get(i));
										listdate.get(i).setOnclick(true);
									}
								}else {
										if (abc.get(1).equals(hao)) {
											SUM = SUM - Float.parseFloat(listdate.get(i).getAmount());
											map.remove(daifufeidanhao);	
											listdate.get(i).setOnclick(false);
										}
									pl_removeAll.setChecked(false);
								}
							}
						} else {
							// Other types change only the clicked row, using the rounded amount
							// text from the tag rather than the model's amount.
							if (!checked) {
								SUM = SUM + Float.parseFloat(abc.get(3));
							}else {
								SUM = SUM - Float.parseFloat(abc.get(3));
								pl_removeAll.setChecked(false);
							}
							for (int i = 0; i < listdate.size(); i++) {
								String daifufeidanhao = listdate.get(i).getAutoId();
								String chuanrubianhao = abc.get(0);
								if (!checked) {
									if (chuanrubianhao.equals(daifufeidanhao)) {
										map.put(chuanrubianhao, listdate.get(i));
										listdate.get(i).setOnclick(true);
										adapter.notifyDataSetChanged();
									}
								} else {
										if (chuanrubianhao.equals(daifufeidanhao)) {
											map.remove(chuanrubianhao);
											listdate.get(i).setOnclick(false);
											adapter.notifyDataSetChanged();
										}
								}
							}
						}
						String ss = makeSum(SUM);
						pl_sumMoney.setText(ss);
						// Any row click leaves select-all unticked.
						pl_removeAll.setChecked(false);
					}
				});
				// setOnClickListener makes the checkbox clickable again, so the fees that cannot be
				// deselected are made unclickable after it.
				if(payment.getChargeId().equals("22418")||payment.getChargeId().equals("30411328")){
					viewHolder.pl_checkbox.setClickable(false);
				}
				// The final checked state comes from the model flag.
				boolean onClick = listdate.get(position).isOnclick();
				viewHolder.pl_checkbox.setChecked(onClick);
			}
			return convertView;
		}

		/**
		 * A null list keeps the current data but still redraws.
		 */
		public void refreshData(List<PaymentListModel> listdate) {
			if (listdate != null) {
				this.listdate = listdate;
			}
			notifyDataSetChanged();
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		class ViewHolder {
			TextView pl_feiyongname, pl_shuliang, pl_shuliangdanwei, pl_jiage, pl_zonge,pl_doctorName,pl_createDate;
			CheckBox pl_checkbox;
			LinearLayout pl_LinearView, pl_hearview;
		}
	}

}
