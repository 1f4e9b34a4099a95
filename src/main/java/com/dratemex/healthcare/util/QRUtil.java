/*
 * Encodes text as a UTF-8 QR code with high error correction and a one-module margin, and paints
 * it black on white into a square ARGB bitmap. A logo, when given, is then drawn over the centre.
 */
package com.dratemex.healthcare.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码工具：生成中间带 logo 的二维码图片
 */
public class QRUtil {

	/**
	 * 生成二维码
	 * @param content 二维码内容
	 * @param logo 中间的 logo，可为 null
	 * @param size 图片边长（像素）
	 */
	public static Bitmap createQRCode(String content, Bitmap logo, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// 高容错，logo 遮挡部分仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		// The writer scales the code to the requested size and throws WriterException when it
		// cannot encode the content.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// The array holds size*size ints filled row by row, so the index of (x, y) is y*size + x.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		if (logo != null) {
			// logo 占二维码边长的 1/5，居中
			int half = size / 10;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect(size / 2 - half, size / 2 - half, size / 2 + half, size / 2 + half), null);
		}
		return bitmap;
	}
}
