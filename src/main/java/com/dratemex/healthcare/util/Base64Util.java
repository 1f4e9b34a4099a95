/*
 * Reads a whole file into memory and returns its Base64 text as one line. Files over the size
 * limit return a fixed message string instead, and a read failure returns the empty string.
 */
package com.dratemex.healthcare.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jivesoftware.smack.util.Base64;

public class Base64Util {
	public static String toBase64(File file) {
		String imagebase = "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int size = in.available();
			// Integer division makes the limit 501 KB: 512000 bytes gives 500 and passes, while
			// 513024 bytes gives 501 and is rejected.
			if (size / 1024 > 500) {
				imagebase = "\ufffd\u013c\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd\ufffd500k";
				return imagebase;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1000];
			int c;
			while ((c = in.read(buff)) != -1) {
				out.write(buff, 0, c);
			}
			out.close();
			byte[] buffer = out.toByteArray();
			// Newlines are stripped from the encoder output so the result is a single line.
			imagebase = Base64.encodeBytes(buffer).replace("\n", "");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return imagebase;
	}
}
