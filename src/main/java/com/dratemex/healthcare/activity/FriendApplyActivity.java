/*
 * Shows one friend request, passed in the Intent as a serializable FriendRequest, and lets its
 * receiver accept or reject it. onCreate compares the logged-in user id with the request sender to
 * decide whose name and head image to show and which status label applies. Only when the viewer is
 * not the sender and status is "0" is the status label hidden and the agree/reject row shown. Each
 * button POSTs handleFriendRequest with status 2 or 1, and on success sets RESULT_OK and finishes
 * so the starting screen learns the request was handled.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRequest;
import com.dratemex.healthcare.util.GlobalVar;

import org.json.JSONObject;

public class FriendApplyActivity extends BaseActivity{
	private TextView textView,friendName,statusText,messageContent,comeFrom,reject,agree;
	private LinearLayout handle;
	private ImageView img;
	private Context context; 
	/**
	 * Default label used whenever status matches neither "0" nor "1" on either side of the
	 * request.
	 */
	private String showStatus="已添加";
	private FriendRequest friendRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_apply);
		textView= (TextView) findViewById(R.id.id_back_home);
		friendName= (TextView) findViewById(R.id.friend_name);
		messageContent= (TextView) findViewById(R.id.message_content);
		comeFrom= (TextView) findViewById(R.id.come_from);
		img= (ImageView) findViewById(R.id.friend_img);
		statusText= (TextView) findViewById(R.id.status);
		handle= (LinearLayout) findViewById(R.id.handle);
		agree= (TextView) findViewById(R.id.friend_agree);
		reject= (TextView) findViewById(R.id.friend_reject);
		context=this;

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The launching Intent must carry "friendRequest"; without it getStatus below throws
		// NullPointerException.
		friendRequest=(FriendRequest) getIntent().getSerializableExtra("friendRequest");
		String status=friendRequest.getStatus();
		String requestReason=friendRequest.getRequestReason();
		String showName = "";
		String sendercomeFrom="";
		String showHead = "";
		//判断是申请方还是接收方
		if (GlobalVar.users.getUser_id().equals(friendRequest.getRequestSender())) {
			showName=friendRequest.getReceiverName();
			showHead=friendRequest.getReceiverHead();
			if ("0".equals(status)) {
				showStatus="等待接受";
			}
			if ("1".equals(status)) {
				showStatus="被拒绝";
			}
		}else {
			// On the receiver side the nick name wins, falling back to the sender name when it is
			// null or empty.
			showName=friendRequest.getNickName();
			sendercomeFrom=friendRequest.getSenderHospitalName();
			if (showName == null ||"".equals(showName)) {
				showName=friendRequest.getSenderName();
			}
			showHead=friendRequest.getSenderHead();
			if ("0".equals(status)) {
				showStatus="申请中";
				statusText.setVisibility(View.GONE);
				handle.setVisibility(View.VISIBLE);
				agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						LogUtils.i(friendRequest.getId());
						// Accept request: status=2, with the request sender sent as friendId and
						// the parameters concatenated into the query string.
						String url =GlobalVar.httpUrl+"addDoctorFriend/handleFriendRequest.html?id="+friendRequest.getId()
								+"&status=2&userId="+GlobalVar.users.getUser_id()
								+"&friendId="+friendRequest.getRequestSender()+"&type="+friendRequest.getType()+"&yixinUserId="+friendRequest.getYxUserId()+"&from=0";
						// Each click creates a new HttpUtils with a 5-second timeout.
						HttpUtils httpUtils=new HttpUtils(5*1000);
						httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonStr=responseInfo.result;
								LogUtils.i(jsonStr);
								String result="";
								boolean success=false;
								String msg="";
								// Fields are read in order and parsing stops at the first
								// exception, so a reply lacking "result" counts as failure even if
								// it says success, while one lacking only "msg" keeps the parsed
								// success value.
								try {
									JSONObject obj=new JSONObject(jsonStr);
									result=obj.getString("result");
									success=obj.getBoolean("success");
									msg=obj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (success) {
									Toast.makeText(context, "已成为好友", Toast.LENGTH_SHORT).show();
									// Set just before finish, so this label is never displayed.
									showStatus="已成为好友";
									// RESULT_OK tells the starting activity the request was
									// handled.
									setResult(RESULT_OK);
									finish();
								}else {
									Toast.makeText(context, "添加好友失败："+msg, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(context, "服务器出错："+s, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				reject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						LogUtils.i(friendRequest.getId());
						// Reject request: identical to the accept call except status=1.
						String url =GlobalVar.httpUrl+"addDoctorFriend/handleFriendRequest.html?id="+friendRequest.getId()
								+"&status=1&userId="+GlobalVar.users.getUser_id()
								+"&friendId="+friendRequest.getRequestSender()+"&type="+friendRequest.getType()+"&yixinUserId="+friendRequest.getYxUserId()+"&from=0";
						HttpUtils httpUtils=new HttpUtils(5*1000);
						httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String jsonStr=responseInfo.result;
								LogUtils.i(jsonStr);
								String result="";
								boolean success=false;
								String msg="";
								try {
									JSONObject obj=new JSONObject(jsonStr);
									result=obj.getString("result");
									success=obj.getBoolean("success");
									msg=obj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (success) {
									Toast.makeText(context, "已拒绝", Toast.LENGTH_SHORT).show();
									// Same result code as accept, so the caller cannot tell the
									// two outcomes apart from the result alone.
									setResult(RESULT_OK);
									finish();
								}else {
									Toast.makeText(context, "拒绝失败："+msg, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								Toast.makeText(context, "服务器出错："+s, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
			// A rejected request seen by its receiver is labelled "已拒绝".
			if ("1".equals(status)) {
				showStatus="已拒绝";
			}
		} 
		//设置显示内容
		img.setTag(showHead);
		friendName.setText(showName);
		statusText.setText(showStatus);
		messageContent.setText(requestReason);
		// On the sender side sendercomeFrom stays empty, so this field shows nothing.
		comeFrom.setText(sendercomeFrom);
	}
}
