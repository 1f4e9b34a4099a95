/*
 * Lists the charge items of one bill, shows their rounded-up total and starts an online payment
 * for that bill. init reads the item list, the bill id (mainId) and the card and hospital codes
 * from the Intent, and builds the payment subject from them plus the logged-in user id. It then
 * totals the amounts into SUM and fills the ListView. Tapping the submit area serializes a Trade
 * with Gson and passes it to goAlipay, which posts it to the server and opens PayWebViewActivity
 * with the HTML the server returns. The static intance field lets PayWebViewActivity close this
 * screen after a successful payment.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dratemex.healthcare.model.PaymentListModel;
import com.dratemex.healthcare.model.Trade;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费明细
 */
public class PaymentDetailActivity extends BaseActivity {

	private HttpUtils http = new HttpUtils(5000);

	private Context context;

	private List<PaymentListModel> PaymentList;
	private PaymentListModel payment;
	private String mainId;
	private String hiscardCode;// 就诊卡号
	private String hospitalCode;// 医院

	private TextView sumMoney;
	private ListView pld_listView;
	private LinearLayout pld_submitButton;
	private ImageButton ib_back;
	private String userId;
	private String subjectContent;
	/**
	 * Set in onCreate and read by PayWebViewActivity to finish this screen; it points at the most
	 * recently created instance.
	 */
	public static Activity intance;

	private CustomProgressDialog progressDialog;

	/**
	 * Filled by calculateSumMoney during init, before any tap can reach the payment handler, which
	 * reuses it as the fee.
	 */
	private float SUM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paydetail);
		context = this;
		intance = this;
		init();
	}

	@SuppressWarnings("unchecked")
	public void init() {
		// If the extra is missing this stays null and calculateSumMoney throws; an empty list
		// gives a total of "0.0".
		PaymentList = (List<PaymentListModel>) getIntent()
				.getSerializableExtra("PaymentList");
		mainId = getIntent().getStringExtra("mainId");
		hiscardCode = getIntent().getStringExtra("hiscardCode");
		hospitalCode = getIntent().getStringExtra("hospitalCode");
		userId = GlobalVar.users.getUser_id();
		// Example: card 123, hospital H01 and user 7 give "----处方费用----123-H01-7".
		subjectContent = "----处方费用----" + hiscardCode + "-" + hospitalCode + "-"
				+ userId;

		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new backButton());

		pld_listView = (ListView) this.findViewById(R.id.pld_listView);
		sumMoney = (TextView) this.findViewById(R.id.pld_sumMoney);
		pld_submitButton = (LinearLayout) this
				.findViewById(R.id.pld_submitButton);
		pld_submitButton.setOnClickListener(new payment());

		calculateSumMoney();

		PaymentDetailListAdapter adapter = new PaymentDetailListAdapter(
				context, PaymentList, pld_listView);
		pld_listView.setAdapter(adapter);

	}

	/**
	 * 跳转支付宝
	 * @param json
	 */
	private void goAlipay(String json) {

		// Finishes the bill list screen through its static intance before the request is sent,
		// whatever the request's outcome.
		PaymentListActivity.intance.finish();

		String url = GlobalVar.httpUrl + "alipay/payment.html";
		LogUtils.i(url);
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/json");
		try {
			// The JSON is sent as a UTF-8 body; if the encoding were unsupported, the method
			// returns without sending.
			StringEntity entity = new StringEntity(json, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialogInstance();
						Utils.showProgressDialog(context, progressDialog);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.dismissProgressDialog(progressDialog);
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Utils.dismissProgressDialog(progressDialog);
						String jsonStr = responseInfo.result;
						LogUtils.i(jsonStr);
						try {
							// All three keys must be present, because getString and getBoolean
							// throw JSONException on a missing key; that exception is only
							// printed, so the user sees no message.
							JSONObject obj = new JSONObject(jsonStr);
							String result = obj.getString("result");
							boolean success = obj.getBoolean("success");
							String msg = obj.getString("msg");
							if (success) {
								// A successful reply with an empty result opens nothing.
								if (!TextUtils.isEmpty(result)) {
									Intent intent = new Intent();
									intent.setClass(PaymentDetailActivity.this,
											PayWebViewActivity.class);
									intent.putExtra("html", result);
									intent.putExtra("mainId", mainId);
									// Request code 1024 pairs with result code 1022, which
									// PayWebViewActivity sets when the payment succeeds.
									startActivityForResult(intent, 1024);
								}
							} else {
								Toast.makeText(
										context,
										TextUtils.isEmpty(msg) ? "请求结果无效" : msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 缴费明细的列表Adapter
	 */
	public class PaymentDetailListAdapter extends BaseAdapter {
		private List<PaymentListModel> listdate;
		private Context context;
		private ListView listView;

		public PaymentDetailListAdapter(Context context,
				List<PaymentListModel> listdate, ListView listView) {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Writes the activity-level payment field, so after a redraw it holds the last row
			// drawn.
			payment = listdate.get(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_payment_detail, null);

				viewHolder.pld_yaowuming = (TextView) convertView
						.findViewById(R.id.pld_yaowuming);
				viewHolder.pld_jine = (TextView) convertView
						.findViewById(R.id.pld_jine);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			String yaowuming = payment.getChargeName();
			String jine = payment.getAmount();

			if (yaowuming != null && !yaowuming.equals("")) {
				viewHolder.pld_yaowuming.setText(yaowuming);
			}
			if (jine != null && !jine.equals("")) {
				// Shown rounded up by makeSum; non-numeric text throws NumberFormatException here.
				jine = makeSum(Float.parseFloat(jine));
				viewHolder.pld_jine.setText(jine + "元");
			}
			return convertView;
		}

		class ViewHolder {
			TextView pld_yaowuming;
			TextView pld_jine;

		}

		/**
		 * 刷新数据
		 * @param listdate
		 */
		public void refreshData(List<PaymentListModel> listdate) {
			if (listdate != null) {
				this.listdate = listdate;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 计算总和
	 */
	public void calculateSumMoney() {

		// Adds onto SUM without resetting it, so a second call would count the items twice; a null
		// or non-numeric amount throws.
		for (PaymentListModel pay : PaymentList) {
			SUM = SUM + Float.parseFloat(pay.getAmount());

		}
		String sum = makeSum(SUM);
		sumMoney.setText(sum + "元");
	}

	/**
	 * 将数据向上保留两位小数
	 * @param sum
	 * @return
	 */
	public String makeSum(float sum) {
		// Works in thousandths and rounds up on the third decimal only. Example: 2.3456 gives
		// zheng 2345 and temp 5, so (2345-5+10)/1000 gives "2.35". Example: 1.5 gives 1500 and
		// temp 0, so the result is "1.5", not padded to two decimals. Example: 1.0004 gives "1.0",
		// because digits past the third are dropped.
		int zheng = (int) (sum * 1000);
		int temp = zheng % 10;
		String result = "0";
		if (temp > 0) {
			result = String.valueOf((zheng - temp + 10) / 1000f);
		} else {
			result = String.valueOf((zheng * 1f) / 1000f);
		}
		return result;
	}

	private void progressDialogInstance() {
		// Created on the first request and reused for later ones.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * 提交支付
	 */
	public class payment implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Trade trade = new Trade();
			trade.setTradeId(mainId);
			trade.setSeller("");
			trade.setSubject(subjectContent);
			// The fee is the same rounded SUM string that sumMoney shows.
			trade.setTotalFee(makeSum(SUM));
			Gson gson = new Gson();
			goAlipay(gson.toJson(trade));
		}

	}

	public class backButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
