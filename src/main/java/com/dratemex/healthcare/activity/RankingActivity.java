/*
 * Shows today's step ranking in a pull-to-refresh list. getStep fetches a JSON list of
 * ExerciseTest records from the server, stores it in RunStepList and posts message 0 to the
 * handler. The handler then runs setRunStep, which builds a new StepAdapter, attaches it and posts
 * message 1 so that refrsh installs the refresh listener. Pulling the list waits one second on a
 * background thread and calls getStep again. It then notifies the adapter, ends the refresh and
 * posts message 2 for a toast.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.preferences.ExerciseTest;
import com.dratemex.healthcare.activity.preferences.StepAdapter;
import com.dratemex.healthcare.activity.step.MyListView;
import com.dratemex.healthcare.activity.step.Step;
import com.dratemex.healthcare.activity.step.StepList;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.util.ArrayList;
import java.util.List;

//健康排行榜

public class RankingActivity extends Activity {
    ArrayList<Step> arrayList = StepList.run();
    StepAdapter stepAdapter;
    Context context;
    ImageView im_back;
    MyListView listView;                          //自定义的下拉刷新listView
    /**
     * Replaced as a whole by each successful getStep and null until the first success, so
     * setRunStep must only run after message 0.
     */
    private ArrayList<ExerciseTest> RunStepList;  //运动步数列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        context = this;
        listView = (MyListView) findViewById(R.id.list_step);

        // Starts the first load before the back button is wired; the list stays empty until the
        // callback succeeds.
        getStep();
        im_back = (ImageView) findViewById(R.id.im_back);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //  异步获取服务器数据，并刷新数据
    public void getStep() {
        String url = GlobalVar.httpUrl + "exerciseTestController/getExerciseTestOnToday.html";
        Utils.get(context, url, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onSuccess(String result, Boolean res_TF, String msg) {
                // res_TF is the server's success flag. result is parsed only when it is true;
                // otherwise a failure toast is shown and RunStepList keeps its previous value.
                if (res_TF) {
                    RunStepList = new Gson().fromJson(result, new TypeToken<List<ExerciseTest>>() {
                    }.getType());
                    Message message = new Message();
                    message.what = 0;                       //列表赋值成功就发送消息
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }

            // Progress, start, cancellation and transport failure are ignored, so a network error
            // leaves the list unchanged and shows no message.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and handles the callback and AsyncTask messages where views may be
     * touched. Code 0 means data is ready, 1 installs the refresh listener and 2 marks a finished
     * refresh; any other code does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setRunStep();
                    break;
                case 1:
                    refrsh();     //调用刷新方法
                    break;
                case 2:
                    Toast.makeText(context, "已获取最新排名", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    //    填充数据到listview
    public void setRunStep() {
        // A new adapter is made on every successful load instead of updating the old one, so
        // stepAdapter always points at the latest list.
        stepAdapter = new StepAdapter(context, RunStepList);
        listView.setAdapter(stepAdapter);

        // Sent through the handler rather than calling refrsh directly, so the listener is set
        // after the adapter in queue order; every successful load installs the listener again.
        Message message = new Message();
        message.what = 1;               //数据加载后调用必须的刷新方法
        handler.sendMessage(message);
    }

    // 异步刷新，自定义refreshListener
    public void refrsh() {
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // doInBackground runs off the main thread and delays the reload by one second.
                // getStep only issues the request; the refreshed list arrives later through
                // message 0.
                new AsyncTask<Void, Void, Void>() {
                    @SuppressWarnings("deprecation")
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getStep();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // onPostExecute runs on the main thread, so the adapter and list view can
                        // be touched here. Refresh completion and the toast follow whether or not
                        // getStep succeeded.
                        stepAdapter.notifyDataSetChanged();
                        //通知listView刷新数据完毕；
                        listView.onRefreshComplete();
                        Message message = new Message();
                        message.what = 2;          //刷新数据完成完要在出handler发送信息
                        handler.sendMessage(message);
                    }

                }.execute();
            }
        });
    }
}
