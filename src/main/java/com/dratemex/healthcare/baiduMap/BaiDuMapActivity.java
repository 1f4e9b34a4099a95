/*
 * Shows a title, a back button and one text line built from the city and coordinates stored in
 * GlobalVar; it draws no map.
 */
package com.dratemex.healthcare.baiduMap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.BaseActivity;
import com.dratemex.healthcare.util.GlobalVar;

/**
 * 百度地图：显示用户当前位置（应用已有的定位：城市和经纬度），地图本身不绘制
 */
public class BaiDuMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.hospitals_map_title);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_location = (TextView) findViewById(R.id.tv_location);
		// 经纬度为 "经度,纬度"
		String[] lonLat = GlobalVar.longitude_latitude == null ? new String[0] : GlobalVar.longitude_latitude.split(",");
		if (lonLat.length == 2) {
			// The format receives the city (empty when unknown), then longitude, then latitude.
			tv_location.setText(getString(R.string.hospitals_map_location,
					TextUtils.isEmpty(GlobalVar.city_location) ? "" : GlobalVar.city_location, lonLat[0], lonLat[1]));
		} else {
			tv_location.setText(R.string.hospitals_map_no_location);
		}
	}
}
