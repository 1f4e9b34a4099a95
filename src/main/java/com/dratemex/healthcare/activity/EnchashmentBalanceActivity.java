/*
 * Shows the logged-in user's account balance and the list of that user's account transactions.
 * onCreate binds the views first and then calls initData, which posts to the server with the user
 * id from GlobalVar. On a successful, non-empty reply the JSON "balance" is formatted to at most
 * two decimals with a 元 suffix. The "transaction" array is parsed by Gson into AccountTransaction
 * objects and handed to a new inner adapter, which binds one list row per transaction through a
 * cached ViewHolder.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.AccountTransaction;
import com.dratemex.healthcare.util.DateUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CircleView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnchashmentBalanceActivity extends BaseActivity {
	private EnchashmentHistoryActivityAdapter enchashmentHistoryActivityAdapter;
	/**
	 * yAmount keeps the raw balance string from the last successful reply; accountTransactionList
	 * keeps the transaction array re-serialized as JSON text so Gson can parse it.
	 */
	String yAmount,accountTransactionList;//余额
	private ListView lv_listView;
	private TextView tv_shownNull;
	private Context context;
	private CircleView tv_balance;
	private LinearLayout ll_cash;
	private ImageButton ib_back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enchashment_balance);
		// Kept so the adapter built inside the HTTP callback gets the activity as its Context
		// rather than the anonymous callback object.
		context=this;
		// initView must run before initData, because the success callback writes into tv_balance
		// and lv_listView.
		initView();	
		initData();
	}
	private void initView() {
		lv_listView= (ListView) findViewById(R.id.lv_listView);
		tv_shownNull= (TextView) findViewById(R.id.tv_shownNull);
		tv_balance= (CircleView) findViewById(R.id.tv_balance);
		ib_back= (ImageButton) findViewById(R.id.ib_back);
		
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initData() {
		
		// The user id travels in the query string, which is why the body passed to Utils.post
		// below is an empty string.
		String url=GlobalVar.httpUrl+"accountTransaction/getAccountTransactionsByUserId.html?userId="+GlobalVar.users.getUser_id();
		Utils.post(this, url, "", new AsyncTaskInterface.OnHttpCallBack() {

			// Network failures are ignored, so the screen stays as laid out with no balance and no
			// message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				// A reply flagged unsuccessful shows nothing; only a successful reply with an
				// empty result raises a toast carrying msg.
				if (success) {
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							// getString and getJSONArray throw JSONException when "balance" or
							// "transaction" is absent, and parseDouble throws NumberFormatException
							// when the balance is not a number; the catch below then leaves the
							// balance text and list untouched.
							yAmount=obj.getString("balance");	
							accountTransactionList=obj.getJSONArray("transaction").toString();							
							double amount=Double.parseDouble(yAmount);
							// "#.##" keeps at most two fraction digits and drops trailing zeros:
							// 12.456 shows "12.46元", 12.5 shows "12.5元" and 3.0 shows "3元".
							DecimalFormat df = new DecimalFormat("#.##"); 
							String text =df.format(amount);
							tv_balance.setText(text+"元");
							Gson gson=new Gson();
							// The anonymous TypeToken subclass keeps the generic type
							// List<AccountTransaction>, which erasure would otherwise lose when
							// Gson builds the list.
							List<AccountTransaction> accountTransaction=gson.fromJson(accountTransactionList, new TypeToken<List<AccountTransaction>>() {}.getType());
							// Each successful load builds and sets a new adapter rather than
							// calling refreshData on an existing one.
							enchashmentHistoryActivityAdapter= new EnchashmentHistoryActivityAdapter(context,lv_listView,accountTransaction);
							lv_listView.setAdapter(enchashmentHistoryActivityAdapter);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}			
					}else{
						Toast.makeText(EnchashmentBalanceActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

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
	 * Binds AccountTransaction items to rows of list_item_enchashment_history; position doubles as
	 * the item id.
	 */
	public class EnchashmentHistoryActivityAdapter extends BaseAdapter{
		private Context context;
		private List<AccountTransaction> listdata;
		private AccountTransaction accountTransaction;
		private ListView listView;


		public EnchashmentHistoryActivityAdapter(Context context ,ListView listView , List<AccountTransaction> listdata) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			// The field is overwritten on every getView call and only holds the row currently
			// being bound.
			accountTransaction = listdata.get(position);
			if (convertView == null) {
				// Inflating with a null parent means the layout_* attributes on the row layout's
				// root are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_enchashment_history, null);
				viewHolder.tv_createDate=(TextView) convertView.findViewById(R.id.tv_createDate);
				viewHolder.tv_subMoney=(TextView) convertView.findViewById(R.id.tv_subMoney);
				viewHolder.tv_tixianStatu=(TextView) convertView.findViewById(R.id.tv_tixianStatu);
				viewHolder.tv_description=(TextView) convertView.findViewById(R.id.tv_description);
				convertView.setTag(viewHolder);
			}else{
				// Recycled rows reuse the holder stored in their tag, so the fresh holder created
				// above is discarded.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String creatDate=accountTransaction.getCreate_time();
			String sum=accountTransaction.getAmount();
			String tradeType=accountTransaction.getType();
			String tradeDescribe=accountTransaction.getOrg_name();
			if(tradeType != null && tradeType.equals("0")){
			}
			// Default description when org name is null or empty; otherwise org name, two spaces
			// and the type code, e.g. org "A" with type "1" gives "A  1".
			String tradeDes="备注：无";
			if(tradeDescribe != null && !"".equals(tradeDescribe)){
				tradeDes=tradeDescribe+"  "+tradeType;
			}
			if (!TextUtils.isEmpty(creatDate)) {
				// The create time is parsed and reformatted through DateUtil before display.
				Date time = DateUtil.str2Date(creatDate);
				creatDate = DateUtil.date2Str(time);
				viewHolder.tv_createDate.setText(creatDate);
			}
			if (!TextUtils.isEmpty(sum)) {
				// A non-numeric amount throws NumberFormatException here, which nothing in getView
				// catches.
				double amount = Double.parseDouble(sum);
				DecimalFormat df = new DecimalFormat("#.##");
				String text = df.format(amount);
				viewHolder.tv_subMoney.setText(text+"元");
			}	
			viewHolder.tv_description.setText(tradeDes);
			return convertView;
		}
		
		/**
		 * A null list keeps the current data, but notifyDataSetChanged is still called so the list
		 * redraws.
		 */
		public void refreshData(List<AccountTransaction> listdata){
			if (listdata != null) {
				this.listdata = listdata;
			}
			notifyDataSetChanged();
		}

		/**
		 * Caches the row's four TextViews in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView tv_subMoney;
			TextView tv_createDate;
			TextView tv_tixianStatu;
			TextView tv_description;
		}
	}
}
