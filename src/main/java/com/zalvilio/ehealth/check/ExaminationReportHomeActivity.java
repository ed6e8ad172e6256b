/*
 * Shows the summary page of one examination report passed in the intent under "ExaminationReport":
 * the hospital name, the check date, and a hospital image as wide as the screen. Three tappable
 * rows pass the same report on to detail screens. The description and advice rows both open
 * ExaminationReportAdviceAndDescActivity and differ only in a "type" extra of 0 or 1. The item row
 * opens ExaminationReportItemListActivity. initBody must fill ereport before any row can be
 * tapped, since every click forwards it.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationReport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 检查报告首页
 * 
 * 
 */
public class ExaminationReportHomeActivity extends SuperActivity implements
		View.OnClickListener {

	/**
	 * Set once in initBody from the intent and sent unchanged by every click in onClick.
	 */
	private ExaminationReport ereport;

	private TextView tvhospitalname, tvdate;

	private ImageView rlpic;

	private LinearLayout layoutdesc, layoutadvice, layoutitem;

	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;

	@Override
	public int setContentLayoutId() {
		return R.layout.report;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initBody() {
		// The extra must be present, because ereport is used below without a null check.
		ereport = (ExaminationReport) getIntent().getSerializableExtra(
				"ExaminationReport");

		layoutdesc = (LinearLayout) findViewById(R.id.layoutdesc);
		layoutdesc.setOnClickListener(this);

		layoutadvice = (LinearLayout) findViewById(R.id.layoutadvic);
		layoutadvice.setOnClickListener(this);

		layoutitem = (LinearLayout) findViewById(R.id.layoutitem);
		layoutitem.setOnClickListener(this);

		rlpic = (ImageView) findViewById(R.id.rlpic);
		// Height is half the display width, so the picture box is always 2:1; for example, a
		// 1080-pixel-wide display gives a 540-pixel-tall image.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = rlpic.getLayoutParams();
		params.width = width;
		params.height = width / 2;
		rlpic.setLayoutParams(params);

		tvhospitalname = (TextView) findViewById(R.id.tvhospitalname);
		tvdate = (TextView) findViewById(R.id.tvdate);
		tvdate.setText("/" + ereport.getCheckDate());
		tvhospitalname.setText(ereport.getHospitalName());

		// While loading, the options show bg_photo as a stub and cache the image in memory and on
		// disk.
		builder = new DisplayImageOptions.Builder();
		options = builder.showStubImage(R.drawable.bg_photo).cacheInMemory()
				.cacheOnDisc().build();

		// A null or empty image URL skips the loader and sets bg_photo directly as the background.
		if (ereport.getHospitalImg() != null
				&& ereport.getHospitalImg().length() > 0) {
			ImageLoader.getInstance().displayImage(ereport.getHospitalImg(),
					rlpic, options);
		} else {
			rlpic.setBackgroundResource(R.drawable.bg_photo);
		}

	}

	@Override
	public String setTitle() {
		return "综合报告";
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 结果描述
		case R.id.layoutdesc:
			intent.setClass(this, ExaminationReportAdviceAndDescActivity.class);
			intent.putExtra("ExaminationReport", ereport);
			// The type extra is the only difference between the description row (0) and the advice
			// row (1); both open the same target activity.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		// 专业建议
		case R.id.layoutadvic:
			intent.setClass(this, ExaminationReportAdviceAndDescActivity.class);
			intent.putExtra("ExaminationReport", ereport);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		// 检查结果明细
		case R.id.layoutitem:
			intent.setClass(this, ExaminationReportItemListActivity.class);
			intent.putExtra("ExaminationReport", ereport);
			startActivity(intent);
			break;
		}

	}
}
