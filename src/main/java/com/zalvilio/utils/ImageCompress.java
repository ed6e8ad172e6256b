/*
 * Decodes an image file downsampled by a power of two so that it fits the given width and height.
 */
package com.zalvilio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCompress {

	/** 按比例缩小解码，宽高不超过maxW、maxH；读不了返回null */
	public static Bitmap readBitmapAutoSize(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: a 4000×3000 image with limits of 1000×1000 stops at sample 4, which gives
		// 1000×750.
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
