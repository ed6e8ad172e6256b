/*
 * Detail screen for one CheckInfo passed as the serializable data extra. It shows the title, the
 * body text and an image; the progress bar is hidden and the picture made visible before
 * MethodUtil.showImage loads the URL. Without the extra, the views keep their layout defaults.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.domain.CheckInfo;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

public class CheckInfoDetailActivity extends SuperActivity {

	private SharedPreferencesUtil spUtil;
	private CheckInfo info;
	private TextView info_auth;
	private TextView info_content;
	private TextView info_title;
	private ImageView info_pic;
	private ImageView info_pic_play;

	/**
	 * Static, so one value is shared across instances and outlives this screen; initBody resets it
	 * to false, then copies the isNew extra into it.
	 */
	public static boolean isNew;
	private View layout_share;
	private View layout_collection;

	@Override
	public int setContentLayoutId() {
		return R.layout.info_detail;
	}

	@Override
	public void initBody() {
		isNew = false;
		spUtil = new SharedPreferencesUtil(this);
		info_auth = (TextView) findViewById(R.id.info_auth);
		info_content = (TextView) findViewById(R.id.info_content);
		// Adds 3.4 pixels of extra spacing and a 1.1 multiplier to the body text's line spacing.
		info_content.setLineSpacing(3.4f,1.1f);
		info_title = (TextView) findViewById(R.id.info_title);
		info_pic = (ImageView) findViewById(R.id.info_pic);
		info_pic_play = (ImageView) findViewById(R.id.info_pic_play);
		// progress is declared below showDetail; it must be looked up here, before showDetail
		// hides it.
		progress = (ProgressBar) findViewById(R.id.progress);
		isNew = getIntent().getBooleanExtra("isNew", false);
		info = (CheckInfo) getIntent().getSerializableExtra("data");
		if (info != null){
			showDetail(info);
		}
	}

	private void showDetail(CheckInfo info) {
		info_content.setText(info.getContent());
		info_title.setText(info.getTitle());
		String imgurl = info.getImgUrl();
		progress.setVisibility(View.GONE);
		info_pic.setVisibility(View.VISIBLE);
		MethodUtil.showImage(info_pic, imgurl);
	}

	private ProgressBar progress;

	@Override
	public String setTitle() {
		return "常识详情";
	}
}
