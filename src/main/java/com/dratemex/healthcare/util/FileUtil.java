/*
 * Writes one object with Java serialization. The object and everything it references must be
 * Serializable, or writeObject throws and false is returned. The stream is closed whenever it was
 * opened, and close errors are only logged.
 */
package com.dratemex.healthcare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具：对象缓存（Java 序列化）
 */
public class FileUtil {

	/** 把对象序列化保存到文件，成功返回 true */
	public static boolean saveObject(File file, Object object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
