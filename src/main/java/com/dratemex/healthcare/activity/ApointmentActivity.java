package com.dratemex.healthcare.activity;

import com.dratemex.healthcare.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 远程预约页面(extra: URL), 同挂号网页容器
 */
@ContentView(R.layout.activity_yygh)
public class ApointmentActivity extends YYGHActivity {
}
