/*
 * Shows the user's friend groups in a drag-sort list and lets the user add or delete groups,
 * starting from the FriendRelation list passed in the intent under "friends". loadFriends turns
 * that list into one row per run of friends sharing a non-empty group name. DeleteGroup repeats
 * the same walk to map a clicked row back to a friend carrying that group's id and type. After a
 * successful add or delete, the activity broadcasts "change.friend.group.patient" and calls
 * getFriendsRemote, which replaces friends, rebuilds the rows and saves the new list to a per-user
 * cache file.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dratemex.healthcare.dragsoft.DragSortListView;
import com.dratemex.healthcare.dragsoft.SimpleDragSortCursorAdapter;
import com.dratemex.healthcare.model.FriendRelation;
import com.dratemex.healthcare.util.FileUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupEditActivity extends BaseActivity{
	private View ib_back;
	private View finish;
	private Context context;
	
	private SimpleDragSortCursorAdapter adapter;
	private LinearLayout ll_add_group;
	/**
	 * Shared by loadFriends, checkGroupName and DeleteGroup; replaced wholesale by onCreate and by
	 * each successful getFriendsRemote.
	 */
	private List<FriendRelation> friends = new ArrayList<FriendRelation>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);
		context = this;
		// Requires the starting intent to carry extras with a serializable "friends" list; the
		// cast is unchecked, so a list of another element type fails only later, when items are
		// read.
		friends = (List<FriendRelation>) getIntent().getExtras().getSerializable("friends");
		String[] cols = { "name" };
		int[] ids = { R.id.text };
	
		// The adapter starts with no cursor and must exist before loadFriends runs, since
		// loadFriends hands its new cursor to it.
		adapter = new MAdapter(this, R.layout.list_item_click_remove, null, cols, ids, 0);
		DragSortListView dslv = (DragSortListView) findViewById(android.R.id.list);
		dslv.setAdapter(adapter);
		loadFriends();
		ll_add_group = (LinearLayout) findViewById(R.id.ll_add_group);
		//添加分组
		ll_add_group.setOnClickListener(AddGroup);
		finish = findViewById(R.id.finish);
		ib_back = findViewById(R.id.ib_back);
		finish.setOnClickListener(FinishClick);
		ib_back.setOnClickListener(FinishClick);
	}
	private class MAdapter extends SimpleDragSortCursorAdapter {

		private Context mContext;

		public MAdapter(Context ctxt, int rmid, Cursor c, String[] cols, int[] ids, int flags) {
			super(ctxt, rmid, c, cols, ids, flags);
			mContext = ctxt;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners are set again on every bind, so a recycled row view always acts on its
			// current position.
			View v = super.getView(position, convertView, parent);
			View tv = v.findViewById(R.id.text);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ModifyGroup();

				}
			});
			

			View imgView = v.findViewById(R.id.click_remove);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// position is the row index among groups, not an index into friends.
					DeleteGroup(position);

				}
			});
			return v;
		}
	}
	/**
	 * Only consecutive repeats are merged: group names [A, A, "", B, A] give rows (0,A), (3,B),
	 * (4,A), so A appears twice if its friends are not adjacent.
	 */
	private void loadFriends() {

		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name" });
		
		// Starting from "" while skipping empty names means the first non-empty name always
		// produces a row.
		String tmp_group = "";
		for (int i = 0; i < friends.size(); i++) {
			FriendRelation friend = friends.get(i);
			String groupName = friend.getGroupName();

			if ("".equals(groupName)||groupName==null){
					continue;
			}else{//分组名称不为空
				//相同就说明跟上个一样，不用管
				if (tmp_group.equals(groupName)){
					continue;
				}
				//改变成本次的分组名称
				tmp_group = groupName;
				
			}
			// The _id column holds the index in friends of the first friend in each run.
			cursor.newRow().add(i).add(tmp_group);
		}
		adapter.changeCursor(cursor);

	}
	
	private View.OnClickListener FinishClick = new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
			// RESULT_OK is returned whether or not any group was changed.
			setResult(RESULT_OK);
			GroupEditActivity.this.finish();
		}
	};
//修改分组名称
	private void ModifyGroup(){
		
		
	}
	private View.OnClickListener AddGroup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final EditText editText = new EditText(context);  
	        editText.setBackgroundResource(R.drawable.edittext_background2);
	        editText.setSelectAllOnFocus(true);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setView(editText);
	        builder.setTitle("添加新分组");
	        builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog,
								int which) {
							//点击确定添加分组
							if(editText.getText().toString().trim()==null||"".equals(editText.getText().toString().trim())){
								Toast.makeText(context, "请填写分组名称", Toast.LENGTH_SHORT).show();												
							}else{
								String groupName = editText.getText().toString().trim();
								// checkGroupName compares against every friend's group, not just
								// adjacent ones, so a name already used anywhere is refused.
								if(!checkGroupName(groupName)){
									Toast.makeText(context, "已存在分组["+groupName+"],请重新输入", Toast.LENGTH_SHORT).show();	
								}else{
								// The group name is URL-encoded before it goes into the query
								// string; the user id comes from the global user object.
								String httpurl = GlobalVar.httpUrl+"users/createFriendGroup.html?userId="+GlobalVar.users.getUser_id()+"&groupName="+Utils.URLEncodingString(groupName);
								// 5*1000 gives a 5000 ms timeout for this request.
								HttpUtils httpUtils = new HttpUtils(5*1000);
								httpUtils.send(HttpRequest.HttpMethod.POST, httpurl, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
				                        // A network failure is only logged; the user gets no
				                        // toast.
				                        LogUtils.i("createFriendGroup - onFailure" + arg1);
				                        
									}

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										String json_str = arg0.result;
				                        LogUtils.i("************");
				                        LogUtils.i(json_str);
				                        boolean success =false;
				                        
				                        // Unparseable JSON or a missing "success" key leaves
				                        // success false, so nothing is shown or refreshed.
				                        try {
				                        	JSONObject jo = new JSONObject(json_str);
											success = jo.getBoolean("success");
											
										} catch (Exception e) {

											e.printStackTrace();
										}
				                        if(success){
				                        	Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
				                        	Intent intent = new Intent();
											intent.setAction("change.friend.group.patient");
											context.sendBroadcast(intent);
											// The list is rebuilt from the server rather than by
											// inserting the new name locally.
											getFriendsRemote();
				                        }
				                        
									}
								});
								
							}}
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
		}
	};
	/**
	 * Returns true when friends is empty; the match is exact and case-sensitive, and friends with
	 * a null group name never match.
	 */
	private boolean checkGroupName(String groupName) {
		for(FriendRelation fr : friends){
			if(groupName.equals(fr.getGroupName())){
				return false;
			}
		}return true;
	}
	//删除分组
	private void DeleteGroup(int pos){
		// This walk must stay in step with loadFriends: groupIndex counts rows emitted so far, so
		// it equals pos only at the friend that starts the clicked row. With [A, A, "", B], pos 1
		// reaches the friend at index 3 (B).
		String tmp_group_name = "";
		int groupIndex = 0;
		for (int i = 0; i < friends.size(); i++) {

			FriendRelation friend = friends.get(i);
			String groupName = friend.getGroupName();

			if ("".equals(groupName)||groupName==null){
					continue;
			}else{//分组名称不为空
				//相同就说明跟上个一样，不用管
				if (tmp_group_name.equals(groupName)){
					continue;
				}
				//改变成本次的分组名称
				tmp_group_name = groupName;
				if(pos==groupIndex){
					String g_type = friend.getGroupType();
					// Only groups whose type is null, empty or "101" may be deleted; any other
					// type stops here with a toast.
					if(g_type!=null && !"101".equals(g_type) && !"".equals(g_type)){
						Toast.makeText(context, "默认分组不允许删除", Toast.LENGTH_SHORT).show();
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("删除该分组后，组内联系人将移至未分组。");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LogUtils.i("执行删除："+friend.getGroupName());
							// The group id and type are read from the first friend of the run,
							// which the whole group is assumed to share.
							String httpurl = GlobalVar.httpUrl+"users/deleteFriendGroups.html?groupId="+friend.getGroupId()+"&userId="+GlobalVar.users.getUser_id()+"&groupType="+friend.getGroupType();
							HttpUtils httpUtils = new HttpUtils(5*1000);
							// The server request is sent only after the user confirms in the
							// dialog.
							httpUtils.send(HttpRequest.HttpMethod.POST, httpurl, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
			                        LogUtils.i("createFriendGroup - onFailure" + arg1);
			                        
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String json_str = arg0.result;
			                        LogUtils.i("************");
			                        LogUtils.i(json_str);
			                        boolean success =false;
			                        String msg = "";
			                        try {
			                        	JSONObject jo = new JSONObject(json_str);
										success = jo.getBoolean("success");
										// success is read before msg, so a reply without "msg"
										// still counts as success, and msg stays "".
										msg = jo.getString("msg");
									} catch (Exception e) {
				
										e.printStackTrace();
									}
			                        if(success){
			                        	Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			                        	Intent intent = new Intent();
										intent.setAction("change.friend.group.patient");
										context.sendBroadcast(intent);
										getFriendsRemote();
			                        }else{
			                        	// A refused delete shows the server's message, which is
			                        	// empty if the reply had none.
			                        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			                        }
			                        
								}
							});
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					dialog.show();
					// Stops the walk once the matching row is handled; a pos past the last row
					// finds no match and does nothing.
					break;
				}
				groupIndex++;
			}
		}
	}
	/**
	 * Refetches all friend relations for the current user and replaces the local list; it is
	 * called after each successful add or delete.
	 */
	private void getFriendsRemote() {
		String httpurl = GlobalVar.httpUrl+"users/findFriendRelations.html?userId="+GlobalVar.users.getUser_id();
		HttpUtils httpUtils = new HttpUtils(5*1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, httpurl, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0,
					String arg1) {
	            LogUtils.i("onFailure - 获取好友列表失败");
	            
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json_str = arg0.result;
	            LogUtils.i("************");
	            LogUtils.i(json_str);
	            try {
	            	JSONObject jo = new JSONObject(json_str);
					String result = jo.getString("result");
					boolean success = jo.getBoolean("success");
					if (success) {
						// The parsed list replaces friends before loadFriends runs, so the rows
						// and any later DeleteGroup lookup both use server data.
						friends = new Gson().fromJson(result, new TypeToken<List<FriendRelation>>() {}.getType());
						loadFriends();
						// The cache file lives in the app's internal files directory and is named
						// by user id, so each user has a separate cache.
						File friendsCacheFile = new File(context.getFilesDir(),
								GlobalVar.users.getUser_id() + "_friend_cache.msun");
						FileUtil.saveObject(friendsCacheFile, friends);
					} else {
						LogUtils.i("success:false - 获取好友列表失败");
					}
				} catch (Exception e) {
					LogUtils.i("Exception - 获取好友列表失败");
					e.printStackTrace();
				}
			}
		});
	}
}
