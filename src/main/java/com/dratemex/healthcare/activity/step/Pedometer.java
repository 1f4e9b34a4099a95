/*
 * Shows today's step count and keeps it current by registering itself as StepService's listener
 * and then starting that service. onStep and passValue both reread the count through
 * StepService.today, which also rolls the record over to a new day. The ranking button first posts
 * today's count to the server and opens RankingActivity whether the post succeeds or fails. The
 * history button opens a web page in GeneralActivity.
 */
package com.dratemex.healthcare.activity.step;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.BaseActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.RankingActivity;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.lidroid.xutils.exception.HttpException;

/**
 * 计步器: 今天的步数 (StepService 计数), 上传步数后查看排行榜, 历史记录
 */
public class Pedometer extends BaseActivity implements StepListener, View.OnClickListener {

    private TextView tv_step_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedometer);
        ((TextView) findViewById(R.id.tv_title)).setText("计步器");
        tv_step_count = (TextView) findViewById(R.id.tv_step_count);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.bt_ranking).setOnClickListener(this);
        findViewById(R.id.bt_history).setOnClickListener(this);
        // The listener is a static field in StepService, so it can be set whether or not the
        // service is already running.
        StepService.setStepListener(this);
        startService(new Intent(this, StepService.class));
        // Fills the counter once at start-up, before any sensor event arrives.
        passValue();
    }

    @Override
    public void onStep() {
        // If today() rolls over to a new day, it calls passValue, which calls onStep once more.
        // That nested call finds the fresh record and returns it, so both calls show the same
        // value.
        tv_step_count.setText(String.valueOf(StepService.today(this).getStep()));
    }

    @Override
    public void passValue() {
        onStep();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_ranking:
                // 先上传今天的步数, 排行榜才有自己的名次
                String url = GlobalVar.httpUrl + "exerciseTestController/saveExerciseTest.html?userId="
                        + GlobalVar.users.getUser_id() + "&exerciseSteps=" + StepService.today(this).getStep();
                // The user id and today's count travel in the query string, e.g.
                // exerciseSteps=1234, and the body is empty.
                Utils.post(this, url, "", new AsyncTaskInterface.OnHttpCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(String result, Boolean success, String msg) {
                        startActivity(new Intent(Pedometer.this, RankingActivity.class));
                    }

                    @Override
                    public void onCancelled() {
                    }

                    // After a toast, the ranking still opens; only the upload is lost.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Utils.showToast(Pedometer.this, "步数上传失败");
                        startActivity(new Intent(Pedometer.this, RankingActivity.class));
                    }
                });
                break;
            case R.id.bt_history:
                Intent intent = new Intent(this, GeneralActivity.class);
                intent.putExtra("URL", GlobalVar.httpUrl + "healthType/goToStepNumPage.html?userId="
                        + GlobalVar.users.getUser_id());
                intent.putExtra("hideTitle", "历史记录");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the service stops calling onStep on this activity's
        // views.
        StepService.setStepListener(null);
        super.onDestroy();
    }
}
