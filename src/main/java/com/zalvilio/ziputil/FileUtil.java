/*
 * Reads a whole asset file into a String, returning null if opening or reading fails.
 */
package com.zalvilio.ziputil;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtil {
	// 读取assets目录下的文件内容
	public static String getAccetsFileContent(String fileName, Context context) {

		try {
			InputStream in = context.getAssets().open(fileName);

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Bytes are gathered up to 1024 at a time, and toString later decodes them with the
			// platform default charset.
			while ((len = in.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}

			outStream.close();

			in.close();

			return outStream.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
}
