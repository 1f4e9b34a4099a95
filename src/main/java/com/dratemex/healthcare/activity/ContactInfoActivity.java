/*
 * Shows the logged-in user's friend groups as a single-choice list and moves the friend passed in
 * the intent to whichever group is tapped. onCreate reads the friend, wires the list and the two
 * close buttons, then calls getGroups. Its success callback replaces the groups field from the
 * server's JSON and calls loadGroups, which fills the adapter and checks the friend's current row.
 * A tap goes to setFriendGroup, which posts the change only for a row other than selectIndex. On
 * success it stores the new row and sends a "change.friend.group.patient" broadcast.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.dratemex.healthcare.model.FriendGroups;
import com.dratemex.healthcare.model.FriendRelation;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能名称：ContactInfoActivity
 * 功能描述：联系人详情页面（设置好友分组信息）
 */
public class ContactInfoActivity extends BaseActivity {

    private View ib_back;

    private View finish;

    private Context context;

    private FriendRelation friend;

    /**
     * Stays empty until getGroups succeeds, then is replaced as a whole. Adapter rows are added in
     * the same order, so a list position is also an index into this list.
     */
    private List<FriendGroups> groups = new ArrayList<FriendGroups>();

    private ArrayAdapter<String> adapter;

    private ListView listview;

    /**
     * The row of the friend's current group, moved by each successful change. Stays -1 when the
     * friend's group name matches no loaded group; loadGroups only checks a row when this is 0 or more.
     */
    private int selectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_info);

        // The "friend" extra must be a FriendRelation. Its group name picks the preselected row.
        friend = (FriendRelation) getIntent().getExtras().getSerializable("friend");

        context = this;

        listview = (ListView) findViewById(R.id.lv_data);

        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The activated row layout draws the checked row highlighted under CHOICE_MODE_SINGLE,
        // which is how the current group shows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice mode is set above, so in practice every tap reaches
                // setFriendGroup.
                if (ListView.CHOICE_MODE_SINGLE == listview.getChoiceMode()) {
                    setFriendGroup(position);
                }
            }
        });

        ib_back = findViewById(R.id.ib_back);
        finish = findViewById(R.id.finish);

        finish.setOnClickListener(finishClick);
        ib_back.setOnClickListener(finishClick);

        getGroups();
    }

    /**
     * 功能名称：setFriendGroup(更换好友分组)
     */
    private void setFriendGroup(final int pos) {
        // For example, with groups [A, B, C] and the friend in B (selectIndex 1), tapping row 1
        // sends nothing. Tapping row 0 posts A's groupId.
        final FriendGroups group = groups.get(pos);
        if (pos != selectIndex) {
            String url = GlobalVar.httpUrl + "users/setFriendGroup.html?userId=" + GlobalVar.users.getUser_id() + "&friendId=" + friend.getFriendId() + "&groupId=" + group.getGroupId();
            // The int argument is the request timeout in milliseconds, here 5000.
            HttpUtils http_method = new HttpUtils(5000);
            http_method.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    boolean b = false;
                    String result = responseInfo.result;
                    LogUtils.i("************");
                    LogUtils.i(result);
                    String msg = "";
                    // If parsing fails before "success" is read, b stays false and the failure
                    // toast is shown.
                    try {
                        JSONObject jb = new JSONObject(result);
                        b = jb.getBoolean("success");
                        msg = jb.getString("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (b) {
                        // Set only after the server confirms. A later tap on this same row is then
                        // skipped by the check above.
                        selectIndex = pos;
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent changeFriendPatient = new Intent();
                        // The broadcast carries no extras. Receivers registered for this action
                        // only learn that a group changed.
                        changeFriendPatient.setAction("change.friend.group.patient");
                        context.sendBroadcast(changeFriendPatient);
                    } else {
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                        LogUtils.i("修改好友分组失败：" + msg);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network failure only logs. No toast is shown and selectIndex keeps its
                    // previous row.
                    LogUtils.i("setFriendGroup - onFailure");
                }
            });
        }
    }

    /**
     * 功能名称：getGroups(获取用户的好友分组)
     */
    private void getGroups() {
        String url = GlobalVar.httpUrl + "users/getGroupsById.html?userId=" + GlobalVar.users.getUser_id();
        HttpUtils http_method = new HttpUtils(5000);
        http_method.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean b = false;
                String result = responseInfo.result;
                LogUtils.i("************");
                LogUtils.i(result);
                String msg = "";
                // This local name hides the groups field, so the field is assigned through
                // ContactInfoActivity.this below.
                String groups = "";
                try {
                    JSONObject jb = new JSONObject(result);
                    b = jb.getBoolean("success");
                    msg = jb.getString("msg");
                    groups = jb.getString("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (b) {
                    Gson gson = new Gson();
                    // The "result" value must be a JSON array of FriendGroups.
                    ContactInfoActivity.this.groups = gson.fromJson(groups, new TypeToken<List<FriendGroups>>() {
                    }.getType());
                } else {
                    LogUtils.i("获取分组失败：" + msg);
                }
                // Runs even when success is false. The adapter then shows whatever groups already
                // held, which is empty on the first load.
                loadGroups();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure loadGroups is not called, so the list stays empty.
                LogUtils.i("setFriendGroup - onFailure");
            }
        });
    }

    /**
     * 功能名称：loadGroups(加载用户的好友分组)
     */
    private void loadGroups() {

        List<String> groupsName = new ArrayList<String>();

        for(int i = 0;i<groups.size();i++){
            FriendGroups group = groups.get(i);
            groupsName.add(group.getGroupName());
            // If several groups share the friend's group name, the last matching row wins. Names
            // are compared exactly, with case counting.
            if(group.getGroupName().equals(friend.getGroupName())){
                selectIndex = i;
            }
        }

        // addAll appends rather than replaces. This only avoids duplicate rows because getGroups
        // is called just once, from onCreate.
        adapter.addAll(groupsName);
        adapter.notifyDataSetChanged();

        //进行界面初始化——好友之前所在的分组选中
        if(selectIndex >= 0){
            // setItemChecked only marks the row and does not fire the item click listener, so
            // preselecting sends no request.
            listview.setItemChecked(selectIndex,true);
        }

    }

    /**
     * Shared by both the back button and the finish view; either one simply closes the screen.
     */
    private View.OnClickListener finishClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
