/*
 * Fetches the logged-in user's payment records from the server and lists them grouped by bill.
 * onCreate sets the layout, and initView wires the back button and calls getDate, which posts to
 * the history URL with the user id in the query. On a successful reply, the result array is parsed
 * with Gson into FormulationPayDetail rows. A non-empty list gets a new PaymentHistoryAdapter; an
 * empty one shows the empty-state text instead. The adapter draws each row and hides the header or
 * footer where neighbouring rows share a payment record id, so consecutive rows of one bill appear
 * as a single block.
 */
package com.dratemex.healthcare.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FormulationPayDetail;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {
	private PaymentHistoryAdapter historyAdapter;
	private HttpUtils http = new HttpUtils(5000);
	private Context context;
	private ListView lv_showHistoryList;
	private TextView tv_showNull;
	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_payment_history);
		context = this;
		initView();
	}

	private void initView() {
		tv_showNull = (TextView) findViewById(R.id.tv_showNull);
		lv_showHistoryList = (ListView) findViewById(R.id.lv_showHistoryList);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getDate();
	}

	/**
	 *  将数据向上保留两位小数
	 * @param sum
	 * @return
	 */
	public String makeSum(float sum) {
		// Uses the same rounding as PaymentDetailActivity.makeSum. Example: 0.123 gives zheng 123
		// and temp 3, so 130/1000 gives "0.13"; 12.5 stays "12.5".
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

	/**
	 *  获取缴费历史
	 */
	private void getDate() {
		String url = GlobalVar.httpUrl
				+ "formulationPay/jumpToPaymentHistory.html?userId="
				+ GlobalVar.users.getUser_id();
		LogUtils.i(url);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.i(jsonStr);
						// Any exception while parsing or binding is caught by the empty handler
						// below, leaving the screen as it was.
						try {
							JSONObject json = new JSONObject(jsonStr);
							// When success is false, nothing changes on screen: no toast appears
							// and the empty-state text is not shown.
							boolean success = json.getBoolean("success");
							String msg = json.getString("msg");
							if (success) {
								String result = json.getString("result");
								Gson gson = new Gson();
								// If result is a JSON null, getString returns "null", Gson yields
								// a null list, and the size check throws into the empty catch.
								List<FormulationPayDetail> payDetailList = gson
										.fromJson(
												result,
												new TypeToken<List<FormulationPayDetail>>() {
												}.getType());
								// For an empty list, only the empty-state text appears and no
								// adapter is set.
								if (payDetailList.size() > 0) {
									tv_showNull.setVisibility(View.GONE);
									historyAdapter = new PaymentHistoryAdapter(
											context, lv_showHistoryList,
											payDetailList);
									lv_showHistoryList
											.setAdapter(historyAdapter);
									// The adapter already holds this list, so this call only
									// triggers notifyDataSetChanged.
									historyAdapter
											.refreshData(payDetailList);
								} else {
									tv_showNull.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Rows sharing a payrecordMainId must be adjacent, because grouping compares each row only
	 * with its direct neighbours.
	 */
	private class PaymentHistoryAdapter extends BaseAdapter {
		private List<FormulationPayDetail> listdata;
		/**
		 * Scratch references overwritten on each getView call; they carry nothing from one row to
		 * the next.
		 */
		private FormulationPayDetail fpd, fpd1, fpd2;
		int key;
		private Context context;
		private ListView listView;

		public PaymentHistoryAdapter(Context context, ListView listView,
				List<FormulationPayDetail> listdata) {
			this.listdata = listdata;
			this.context = context;
			this.listView = listView;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			fpd = listdata.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_payment_history, null);
				viewHolder.ph_hospitalName = (TextView) convertView
						.findViewById(R.id.ph_hospitalName);
				viewHolder.ph_patientName = (TextView) convertView
						.findViewById(R.id.ph_patientName);
				viewHolder.ph_hisCardCode = (TextView) convertView
						.findViewById(R.id.ph_hisCardCode);
				viewHolder.ph_chufangming = (TextView) convertView
						.findViewById(R.id.ph_chufangming);
				viewHolder.ph_chufangjiage = (TextView) convertView
						.findViewById(R.id.ph_chufangjiage);
				viewHolder.ph_chufangzhuangtai = (TextView) convertView
						.findViewById(R.id.ph_chufangzhuangtai);
				viewHolder.ph_createTime = (TextView) convertView
						.findViewById(R.id.ph_createTime);
				viewHolder.ph_zonge = (TextView) convertView
						.findViewById(R.id.ph_zonge);
				viewHolder.ph_Linear = (LinearLayout) convertView
						.findViewById(R.id.ph_Linear);
				viewHolder.ph_bottom = (LinearLayout) convertView
						.findViewById(R.id.ph_bottom);
				viewHolder.ph_head = (LinearLayout) convertView
						.findViewById(R.id.ph_head);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so the header and footer are made visible again before the
			// neighbour checks decide whether to hide them.
			viewHolder.ph_head.setVisibility(View.VISIBLE);
			viewHolder.ph_bottom.setVisibility(View.VISIBLE);

			String hospitalName = fpd.getHospital_name();
			String patientName = fpd.getPatient_name();
			String hisCardCode = fpd.getHis_card_code();
			String chargeName = fpd.getChargeName();
			String amount = fpd.getAmount();
			String state = fpd.getRecordState();
			String mainId = fpd.getPayrecordMainId();
			String zonge = fpd.getPay_amount();
			String createDate = fpd.getCreateDate();

			// recordState 2, 3 and 4 map to the success, failure and error labels. Null, empty or
			// any other number leaves the label blank, and non-numeric text throws
			// NumberFormatException.
			if (state != null && !state.equals("")) {
				key = Integer.parseInt(state);
			} else {
				key = 0;
			}

			switch (key) {
			case 2:// 支付成功
				viewHolder.ph_chufangzhuangtai.setText("支付成功");
				viewHolder.ph_chufangzhuangtai.setTextColor(context
						.getResources().getColor(R.color.greentext));
				break;
			case 3:// 支付失败
				viewHolder.ph_chufangzhuangtai.setText("支付失败");
				viewHolder.ph_chufangzhuangtai.setTextColor(context
						.getResources().getColor(R.color.red));
				break;
			case 4:// 支付异常
				viewHolder.ph_chufangzhuangtai.setText("支付异常");
				viewHolder.ph_chufangzhuangtai.setTextColor(context
						.getResources().getColor(R.color.red));
				break;
			default:
				viewHolder.ph_chufangzhuangtai.setText("");
				break;
			}

			if (hospitalName != null) {
				viewHolder.ph_hospitalName.setText(hospitalName);
			}

			if (patientName != null) {
				viewHolder.ph_patientName.setText(patientName);
			}

			if (hisCardCode != null) {
				viewHolder.ph_hisCardCode.setText(hisCardCode);
			}

			if (chargeName != null) {
				viewHolder.ph_chufangming.setText(chargeName);
			}

			if (amount != null && !amount.equals("")) {
				amount = makeSum(Float.parseFloat(amount));
				viewHolder.ph_chufangjiage.setText(amount + "元");
			}

			if (zonge != null && !zonge.equals("")) {
				zonge = makeSum(Float.parseFloat(zonge));
				viewHolder.ph_zonge.setText("总额:" + zonge + "元");
			}

			if (createDate != null && !createDate.equals("")) {
				viewHolder.ph_createTime.setText(createDate);
			}

			// The header is hidden when the previous row has the same id, and mainId must be
			// non-null here. Example with ids A, A, B: row 0 keeps its header, row 1 hides it, and
			// row 2 shows it with 10/20/10/0 pixel margins.
			if (position > 0) {
				fpd1 = listdata.get(position - 1);
				String mainId1 = fpd1.getPayrecordMainId();
				if (mainId.equals(mainId1)) {
					viewHolder.ph_head.setVisibility(View.GONE);
				} else {
					viewHolder.ph_head.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParam.setMargins(10, 20, 10, 0);
					viewHolder.ph_head.setLayoutParams(layoutParam);
				}
			}

			// The footer is hidden when the next row has the same id, and the last row always
			// shows it. With ids A, A, B, row 0 hides its footer while rows 1 and 2 show theirs.
			if (position < (listdata.size() - 1)) {
				fpd2 = listdata.get(position + 1);
				String mainId2 = fpd2.getPayrecordMainId();
				if (mainId.equals(mainId2)) {
					viewHolder.ph_bottom.setVisibility(View.GONE);
				} else {
					viewHolder.ph_bottom.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.ph_bottom.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView ph_hospitalName;
			TextView ph_patientName;
			TextView ph_hisCardCode;
			TextView ph_chufangming;
			TextView ph_chufangjiage;
			TextView ph_chufangzhuangtai;
			TextView ph_createTime;
			TextView ph_zonge;
			LinearLayout ph_Linear;
			LinearLayout ph_bottom;
			LinearLayout ph_head;
		}

		/**
		 * A null list keeps the current data but still redraws the rows.
		 */
		public void refreshData(List<FormulationPayDetail> listdata) {
			if (listdata != null) {
				this.listdata = listdata;
			}
			notifyDataSetChanged();
		}
	}
}
