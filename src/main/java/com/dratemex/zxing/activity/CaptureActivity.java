/*
 * Scans a code from a camera frame and returns its text to the caller. Each time the screen
 * resumes, and on every tap of the scan button, scan takes one picture from CameraManager, shows
 * it and runs the static decode on it. A missing frame, or a frame without a readable code, only
 * updates the hint text and keeps the screen open. On success the text goes back as extra "result"
 * with RESULT_OK and the activity finishes.
 */
package com.dratemex.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：从相机取得画面，用 zxing 解码二维码（或条码），
 * 成功后以 extra "result" 返回扫描内容（调用方使用请求码 30，可带 extra "TYPE"）。
 */
public class CaptureActivity extends Activity {

	private ImageView iv_preview;
	private TextView tv_scan_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.capture_title);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		tv_scan_hint = (TextView) findViewById(R.id.tv_scan_hint);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		scan();
	}

	/** 取一帧画面并解码，成功则返回结果 */
	private void scan() {
		// A null frame shows the capture hint and skips decoding.
		Bitmap frame = CameraManager.takePicture();
		if (frame == null) {
			tv_scan_hint.setText(R.string.capture_hint);
			return;
		}
		iv_preview.setImageBitmap(frame);
		String text = decode(frame);
		if (text == null) {
			tv_scan_hint.setText(R.string.capture_not_found);
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 解码图片中的二维码/条码，未找到返回 null */
	public static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies the bitmap into ARGB ints, one per pixel in row order, which RGBLuminanceSource
		// turns into luminance for the hybrid binarizer.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		// TRY_HARDER trades speed for accuracy, and UTF-8 is the character set hint for the
		// decoded text.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// When no code is found the method returns null instead of throwing, and scan shows
			// that as the not-found hint.
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
