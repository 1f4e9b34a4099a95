/*
 * Lists the orders passed in the intent, one row per order, and lets the user pay for them by
 * Alipay or by after-payment. onCreate injects the views and calls init, which reads the extras
 * and builds each row through addView. A drug row fetches its drug details asynchronously and
 * stores them in hisDrugs, which hasStock later reads to gate both pay buttons. Each pay button
 * builds a Trade, serializes it with Gson and posts it through goAlipay or goAfterpay. Both
 * payment paths end by setting result 2046 and finishing: after-pay directly, Alipay through the
 * result of the page started with request code 1024.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.PaymethodDrugAdapter;
import com.dratemex.healthcare.model.DrugFirmInfo;
import com.dratemex.healthcare.model.HisDrug;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.model.Trade;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面（医院后付费选择）
 */
@ContentView(R.layout.activity_paymethod)
public class PayMethodActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * The injected view fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	
	@ViewInject(R.id.ll_paymethod_listview)
	private LinearLayout ll_listview;
 	
	/**
	 * Delivery phone and address block, shown only while the checkbox is checked.
	 */
	@ViewInject(R.id.ll_paymethod_ishide)
	private LinearLayout ll_isHide;
	
	/**
	 * Holds the delivery checkbox; init hides it for pacs or lis items, and drug-detail responses
	 * show or hide it from their msg field.
	 */
	@ViewInject(R.id.rl_paymethod_ishide)
	private RelativeLayout rl_ishide;
	
	@ViewInject(R.id.cb_issendbyself)
	private CheckBox cb;
	
	@ViewInject(R.id.et_paymethod_phone)
	private EditText phone;
	
	@ViewInject(R.id.et_paymethod_address)
	private EditText address;
	
	@ViewInject(R.id.bt_paymethod_alipay)
	private Button alipay;
	
	/**
	 * After-pay button, visible only while cb is checked and made unclickable and grey in init
	 * when a pacs or lis item is present.
	 */
	@ViewInject(R.id.bt_paymethod_afterpay)
	private Button after;
	
	
	private Context context;
	
	/**
	 * Read from the intent in init; it must be non-null, and the pay methods read element 0, so it
	 * must also be non-empty.
	 */
	private ArrayList<PatientPay> patientPays_checked;
	
	/**
	 * Total of the latest drug-detail response, formatted by getSum; each response overwrites it.
	 */
	private String sum=null;
	
	/**
	 * May be null; the pay methods then send an empty firm id, but addView reads it without a
	 * check for drug rows.
	 */
	private DrugFirmInfo drugFirmInfo=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before any LogUtils.i call so the log switch applies to every request URL and
		// response logged here.
		LogUtils.allowI = GlobalVar.isPrintLog;
	    // Must run before init, which uses cb, rl_ishide and after.
	    ViewUtils.inject(this);
	    context = this;
	    init();
	}
	
	/**
	 * One client with a 5000 ms timeout, shared by the drug-detail request of every row and by
	 * both payment posts.
	 */
	private HttpUtils http = new HttpUtils(5000);

	private void init() {
		// Unchecked cast: the extra has to have been stored as an ArrayList of PatientPay.
		patientPays_checked = (ArrayList<PatientPay>) getIntent().getSerializableExtra("patientPays_checked");
		drugFirmInfo = (DrugFirmInfo) getIntent().getSerializableExtra("drugFirmInfo");
		cb.setOnCheckedChangeListener(this);
		for(int i=0;i<patientPays_checked.size();i++){
			PatientPay patientPay = patientPays_checked.get(i);
			addView(patientPay);
			// A drug item makes the checkbox usable; nothing here turns it back off for the other
			// items.
			if("drug".equals(patientPay.getType())){//处方订单
				cb.setFocusable(true);
				cb.setClickable(true);
			}
			// Because the loop checks every item, one pacs or lis item anywhere disables after-pay
			// for the whole screen. A drug row's detail response can arrive later and set
			// rl_ishide visible again.
			if("pacs".equals(patientPay.getType()) || "lis".equals(patientPay.getType())){
				rl_ishide.setVisibility(View.GONE);
				after.setClickable(false);
				after.setFocusable(false);
				after.setTextColor(getResources().getColor(R.color.gray));
				after.setBackgroundColor(getResources().getColor(R.color.black_light));
			}
		}
	}

	/**
	 * 地址是否自取的监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box shows the delivery fields and the after-pay button together; unchecking
		// hides both.
		if(isChecked){
			ll_isHide.setVisibility(View.VISIBLE);
			after.setVisibility(View.VISIBLE);
		}else{
			ll_isHide.setVisibility(View.GONE);
			after.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 返回
	 */
	@OnClick(R.id.ib_back)
	private void back(View view) {
		super.onBackPressed();
	}
	
	/**
	 * 后付处方
	 * @param v
	 */
	@OnClick(R.id.bt_paymethod_afterpay)
	public void afterpay(View v){
		// hasStock is true while hisDrugs is still null, so a press before any drug-detail
		// response arrives passes this check.
		if(!hasStock()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("存在\"无库存\"的药品,请选择其他药店完成支付");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
			return;
		}
		// After-pay always requires both a phone number and an address; trimming means
		// whitespace-only input counts as empty.
		String phone_t1 = phone.getText().toString().trim();
		String address_t1 = address.getText().toString().trim();
		if(TextUtils.isEmpty(phone_t1) || TextUtils.isEmpty(address_t1)){
			Toast.makeText(context, "收货信息不完整", Toast.LENGTH_SHORT).show();
			return;
		}
		Trade trade = new Trade();
		// The firm id goes only on the first item. Unlike the Alipay path, no patient id is set on
		// this Trade.
		patientPays_checked.get(0).setDrugFirmId(drugFirmInfo==null?"":drugFirmInfo.getDrugFirmId());
		trade.setTradeInfo(patientPays_checked);
		trade.setPhoneNo(phone_t1);
		trade.setAddress(address_t1);
		trade.setHospitalCode(GlobalVar.hospitalCode);
		goAfterpay(new Gson().toJson(trade));
	}
	
	/**
	 * 支付宝支付
	 * @param v
	 */
	@OnClick(R.id.bt_paymethod_alipay)
	public void alipay(View v) {
		
		if(!hasStock()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("存在\"无库存\"的药品,请选择其他药店完成支付");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
			return;
		}
		
		// Checked means delivery, so phone and address are required; unchecked sends empty strings
		// for both.
		if(cb.isChecked()){
			String phone_t2 = phone.getText().toString().trim();
			String address_t2 = address.getText().toString().trim();
			if(TextUtils.isEmpty(phone_t2) || TextUtils.isEmpty(address_t2)){
				Toast.makeText(context, "收货信息不完整", Toast.LENGTH_SHORT).show();
				return;
			}
			Trade trade = new Trade();
			trade.setPatientId(patientPays_checked.get(0).getPatientId());
			patientPays_checked.get(0).setDrugFirmId(drugFirmInfo==null?"":drugFirmInfo.getDrugFirmId());
			trade.setTradeInfo(patientPays_checked);
			trade.setPhoneNo(phone_t2);
			trade.setAddress(address_t2);
			trade.setHospitalCode(GlobalVar.hospitalCode);
			goAlipay(new Gson().toJson(trade));
		}else{
			Trade trade = new Trade();
			patientPays_checked.get(0).setDrugFirmId(drugFirmInfo==null?"":drugFirmInfo.getDrugFirmId());
			trade.setTradeInfo(patientPays_checked);
			trade.setPhoneNo("");
			trade.setAddress("");
			trade.setHospitalCode(GlobalVar.hospitalCode);
			trade.setPatientId(patientPays_checked.get(0).getPatientId());
			goAlipay(new Gson().toJson(trade));
		}
	}
	
	/**
	 * Written by the latest drug-detail response and read by hasStock; it stays null until a
	 * response with a non-empty result is parsed.
	 */
	private List<HisDrug> hisDrugs;
	
	/**
	 * 视图处理
	 * @param patientPay
	 */
	private void addView(final PatientPay patientPay) {
		// Each order gets its own inflated row, and the callback below keeps a reference to it to
		// fill in the drug list later.
		final View v = View.inflate(this, R.layout.list_item_paymethod,null);
		LinearLayout ll_payMethod = (LinearLayout) v.findViewById(R.id.ll_payMethod);
		LinearLayout ll_payMethodDrug = (LinearLayout) v.findViewById(R.id.ll_payMethodDrug);
		TextView content = (TextView) v.findViewById(R.id.tv_item_paymethod_content);
		final TextView price = (TextView) v.findViewById(R.id.tv_item_paymethod_price);
		TextView title = (TextView) v.findViewById(R.id.tv_item_paymethod_title);
		final ImageView iv_drugStoreLogo = (ImageView) v.findViewById(R.id.iv_drugStoreLogo);
		TextView tv_drugStoreName = (TextView) v.findViewById(R.id.tv_drugStoreName);
		TextView tv_drugStoreSum = (TextView) v.findViewById(R.id.tv_drugStoreSum);
		TextView tv_drugStoreAddress = (TextView) v.findViewById(R.id.tv_drugStoreAddress);
		TextView tv_drugStorePhone = (TextView) v.findViewById(R.id.tv_drugStorePhone);
		// The row layout follows this row's type: a drug order renders as a drug-store card.
		String type = patientPay.getType();
		if("drug".equals(type)){//处方
			// The drug branch hides the generic content block and uses the drug-store card
			// instead.
			ll_payMethod.setVisibility(View.GONE);
			// A drug item needs a non-null drugFirmInfo, because its name, total, address,
			// logo and phone are read here without a check.
			tv_drugStoreName.setText(drugFirmInfo.getDrugFirmName());
			tv_drugStoreSum.setText(drugFirmInfo.getTotalPrice()+"元");
			tv_drugStoreAddress.setText(drugFirmInfo.getAddress());
			// Tapping the phone asks for confirmation first, then starts ACTION_CALL with the
			// firm's number.
			tv_drugStorePhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("电话咨询");
					builder.setMessage("您将向"+drugFirmInfo.getDrugFirmName()+"的客服进行电话咨询,是否继续?");
					builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+drugFirmInfo.getPhoneNo()));
						    startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = builder.create();
				    dialog.setCancelable(false);
				    dialog.setCanceledOnTouchOutside(false);
			        dialog.show();
				}
			});
			
			// A new BitmapUtils is created for each drug row to load the firm logo from the
			// server.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(iv_drugStoreLogo , GlobalVar.httpUrl+"drug/getDrugFirmImgById.html?drugFirmId="+drugFirmInfo.getDrugFirmId()+"&hospitalCode="+GlobalVar.hospitalCode);
			
			// The detail query uses this row's order id together with the chosen drug firm.
			String url = GlobalVar.httpUrl + "drug/getPatientDrugDetail1.html?patientDrugId="+patientPay.getId()+"&drugFirmId="+drugFirmInfo.getDrugFirmId()+"&hospitalCode="+GlobalVar.hospitalCode;
			LogUtils.i(url);
			// Asynchronous: the row is added to the layout at the end of addView before this
			// callback fills its list and price.
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String errorMsg) {
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonStr = responseInfo.result;
					LogUtils.i(jsonStr);
					try {
						JSONObject obj = new JSONObject(jsonStr);
						// getString and getBoolean throw JSONException when a key is missing; the
						// catch below then leaves the row without its list and price.
						String result = obj.getString("result");
						boolean success = obj.getBoolean("success");
						String msg = obj.getString("msg");
						if(success){
							// An empty result leaves hisDrugs unchanged, so hasStock keeps its
							// earlier answer.
							if(!TextUtils.isEmpty(result)){
								Gson gson = new Gson();
								hisDrugs = gson.fromJson(result,new TypeToken<List<HisDrug>>() {}.getType());
								PaymethodDrugAdapter adapter = new PaymethodDrugAdapter(PayMethodActivity.this, hisDrugs);
								ListView lv_payMethod = (ListView) v.findViewById(R.id.lv_payMethod);
								lv_payMethod.setVisibility(View.VISIBLE);
								lv_payMethod.setAdapter(adapter);
								// Resized only after the adapter is set, so it works on the rows
								// this response just supplied.
								Utils.setListViewHeightBasedOnChildren(lv_payMethod);
								sum = getSum(hisDrugs);
								price.setText(sum+"元");
								// A msg of "0" hides the delivery checkbox row; any other msg
								// shows it.
								if("0".equals(msg)){
									rl_ishide.setVisibility(View.GONE);
								}else{
									rl_ishide.setVisibility(View.VISIBLE);
								}
							}
						}else{
							Toast.makeText(context, TextUtils.isEmpty(msg)?"请求结果无效":msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{//检查检验
			// Examination and test rows show the order's own title, content and price.
			ll_payMethodDrug.setVisibility(View.GONE);
			content.setText(patientPay.getContent());
			title.setText(patientPay.getTitle());
			// A price starting with a dot gets a leading zero, so ".5" is shown as "0.5元".
			price.setText((patientPay.getPrice().startsWith(".")?("0"+patientPay.getPrice()):patientPay.getPrice())+"元");
		}
		ll_listview.addView(v);
	}
	
	/**
	    * 计算一个处方单的总费用
	    * @param hisDrugs
	    * @return
	    */
		public String getSum(List<HisDrug> hisDrugs) {
			// An empty list totals "0", without the two decimal places used below.
			if(hisDrugs.size()<1){
				return "0";
			}
			double sum2 = 0.0;
			for(int i=0;i<hisDrugs.size();i++){
				String sum2_t = "";
				
				// A drug with a non-empty no-stock tip counts as zero, so the total covers only
				// drugs in stock.
				if(hisDrugs.get(i).getNoDrugTip()!=null && !"".equals(hisDrugs.get(i).getNoDrugTip())){
					sum2_t = "0";
				}else{
					sum2_t = hisDrugs.get(i).getTotalPrice();
				}
				// Thousands separators are removed before parsing, so "1,234.50" adds 1234.5.
				sum2 +=Double.parseDouble(sum2_t.replaceAll(",", ""));
			}
			// The "#.00" pattern drops the integer zero, so 0.5 formats as ".50" and the next line
			// turns it into "0.50".
			DecimalFormat df = new DecimalFormat("#.00");
			String format = df.format(sum2);
			return format.startsWith(".")?("0"+format):format;
		}
		
	/**
	 * Posts the Trade JSON as the request body; on success the server's result is shown as HTML in
	 * PayWebViewActivity.
	 */
	private void goAlipay(String json) {
		String url = GlobalVar.httpUrl + "trade/aliPay.html";
		LogUtils.i(url);
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type","application/json");
		try {
			// The body is encoded as UTF-8; if that throws, no request is sent and no message is
			// shown.
			StringEntity entity = new StringEntity(json,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// The dialog is created on first use and reused; onFailure and onSuccess both
				// dismiss it.
				progressDialogInstance();//开启ProgressDialog
				Utils.showProgressDialog(context, progressDialog);
				super.onStart();
			}
			
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = responseInfo.result;
				LogUtils.i(jsonStr);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if(success){
						if(!TextUtils.isEmpty(result)){
							Intent intent = new Intent();
							intent.setClass(PayMethodActivity.this, PayWebViewActivity.class);
							intent.putExtra("html", result);
							// Request code 1024 is the only one onActivityResult acts on.
							startActivityForResult(intent,1024);
						}
					}else{
						Toast.makeText(context, TextUtils.isEmpty(msg)?"请求结果无效":msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same request shape as goAlipay, but posted to the cash-on-delivery endpoint; a non-empty
	 * result counts as paid and closes the screen at once.
	 */
	private void goAfterpay(String json) {
		String url = GlobalVar.httpUrl + "trade/cashOnDelivery.html";
		LogUtils.i(url);
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type","application/json");
		try {
			StringEntity entity = new StringEntity(json,"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				progressDialogInstance();//开启ProgressDialog
				Utils.showProgressDialog(context, progressDialog);
				super.onStart();
			}
			
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = responseInfo.result;
				LogUtils.i(jsonStr);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if(success){
						if(!TextUtils.isEmpty(result)){
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							// 2046 is the result code both payment paths return to the caller.
							setResult(2046);
							finish();
						}
					}else{
						Toast.makeText(context, TextUtils.isEmpty(msg)?"请求结果无效":msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1022 from the page started with 1024 counts as paid; any other result leaves
		// the screen open.
		if(requestCode==1024 && resultCode==1022){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("支付成功");
			builder.setMessage("如果需要院内取药或做检查，请先到“网医”院内客服部打印发票。");
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The result is set and the screen closed only after the user acknowledges the
					// dialog, which cannot be cancelled.
					setResult(2046);
					finish();
				}
			});
			AlertDialog dialog = builder.create();
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		}
	}
	
	/**
	 * Returns true when no drug details have been loaded yet or when every loaded drug has an
	 * empty no-stock tip; one non-empty tip makes it false.
	 */
	private boolean hasStock() {
		boolean b = true;
		if(hisDrugs!=null){
			for(int i=0;i<hisDrugs.size();i++){
				HisDrug hd = hisDrugs.get(i);
				String tip = hd.getNoDrugTip();
				if(!TextUtils.isEmpty(tip)){//存在无库存药品
					b =  false;
					break;
				}
			}
			return b;
		}else{
			return b;
		}
	}
	
	private CustomProgressDialog progressDialog;
	/**
	 * Created once and reused by every later payment request.
	 */
	private void progressDialogInstance(){
		if(progressDialog==null){
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}
}
