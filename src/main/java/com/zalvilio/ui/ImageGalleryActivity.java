/*
 * Shows one chat image full screen. The image is taken from the static message list
 * IMGuideActivity.data, matched against the time passed in the intent.
 */
package com.zalvilio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.zalvilio.ehealth.check.IMGuideActivity;
import com.zalvilio.ehealth.check.R;
import com.zalvilio.im.Message;
import com.zalvilio.utils.MethodUtil;

/**
 * 查看聊天中的图片，extra "data" 为消息的时间
 */
public class ImageGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_gallery);
		long time = getIntent().getLongExtra("data", 0);
		ImageView iv = (ImageView) findViewById(R.id.iv_big_img);
		// With no list loaded, the view stays empty.
		if (IMGuideActivity.data == null)
			return;
		// Linear search: the first message whose time matches exactly is decoded and the rest are
		// skipped. If nothing matches, the view stays empty.
		for (Message msg : IMGuideActivity.data) {
			if (msg.getTime() == time) {
				iv.setImageBitmap(MethodUtil.stringtoBitmap(msg.getMsgContent()));
				break;
			}
		}
	}
}
