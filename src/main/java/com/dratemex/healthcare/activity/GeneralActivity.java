package com.dratemex.healthcare.activity;

import com.dratemex.healthcare.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 通用网页界面(extra: URL 网址, hideTitle): 与挂号页面同一个网页容器, 带 Jscript 桥接(pnumber),
 * 图片上传(0 拍照/1 相册)、扫码结果(30)、血压结果(41)与关闭广播
 */
@ContentView(R.layout.activity_yygh)
public class GeneralActivity extends YYGHActivity {
}
