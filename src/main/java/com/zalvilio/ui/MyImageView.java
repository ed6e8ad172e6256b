/*
 * ImageView that uses FIT_CENTER, scaling its picture to fit while keeping the aspect ratio.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 显示一张图片，按比例铺满整页
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int bmpWidth, int bmpHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
