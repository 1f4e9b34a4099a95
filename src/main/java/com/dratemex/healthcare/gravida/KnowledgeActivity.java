/*
 * Static information screen: it shows the activity_knowledge layout and closes itself when im_back
 * is tapped.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dratemex.healthcare.R;

/**
 * 预产期说明页面(预产期是怎么计算的)
 */
public class KnowledgeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
