/*
 * Shows the user's examination reports in a horizontal gallery, with two collapsible panels below
 * it for other report data. initBody wires the views and starts DrawList. DrawList sends one
 * parameter map to three endpoints in the background and stores the results in list, list1 and
 * list2. Its onPostExecute hands list to the gallery adapter and list1 and list2 to the two
 * animated panels. The "refresh" preference flag is shared with the auto-upload screen: it is
 * cleared before the first load and set when all three results are empty, and onResume reloads
 * when it is set.
 */
package com.zalvilio.ehealth.check;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationReport;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.NetTool;
import com.zalvilio.ui.AnimationLinearlayout;
import com.zalvilio.ui.GalleryAdapter0;
import com.zalvilio.ui.GalleryFlow;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationReportActivity extends SuperActivity {
	private GalleryFlow galleryflow;
	GalleryAdapter0 ga;
	/**
	 * Reports shown in the gallery; both gallery listeners index it by the selected position to
	 * pick the header text and the report passed on click.
	 */
	List<ExaminationReport> list;
	/**
	 * Data from the manual-upload endpoint, parsed with type 0 and shown in the first collapsible
	 * panel.
	 */
	List<Object> list1;
	/**
	 * Data from the history-contrast endpoint, parsed with type 1 and shown in the second
	 * collapsible panel.
	 */
	List<Object> list2;
	ProgressDialog waitDialog;
	private int screenHeight;
	private AnimationLinearlayout alinlayout1;
	private RelativeLayout droprelative;
	private RelativeLayout droprelative1;
	/**
	 * Click counter for the first panel header; an even value means the panel is closed, so the
	 * next click opens it.
	 */
	private int count = 0;
	private int count1 = 0;
	private LinearLayout lindrop;
	private LinearLayout lindrop1;
	private TextView tvdescrip;
	private AnimationLinearlayout alinlayout2;
	private SharedPreferencesUtil spf;
	/**
	 * Row height handed to both panels, e.g. a 1040 px tall screen gives 1040 / 13 = 80 px.
	 */
	private int layoutheight;
	private TextView textView1;
	private LinearLayout piclayout;

	@Override
	public int setContentLayoutId() {
		return R.layout.activity_content;
	}

	@Override
	public void initBody() {
		AppManager.getInstance().addActivity(this);
		WindowManager windowManager=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (screenHeight<=801) {
			layoutheight=screenHeight/13;
		} else {
			layoutheight=screenHeight/13;
		}
		spf = new SharedPreferencesUtil(this);
		galleryflow = (GalleryFlow) findViewById(R.id.hotsGallery);
		tvdescrip = (TextView) findViewById(R.id.tv_reportdescription);
		textView1 = (TextView) findViewById(R.id.textView1);
		list = new ArrayList<ExaminationReport>();
		ga = new GalleryAdapter0(ExaminationReportActivity.this, galleryflow,
				list);
		galleryflow.setAdapter(ga);
		galleryflow.setSpacing(3);
		galleryflow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// With no reports there is nothing to index, so a fixed prompt is shown
						// instead of a hospital name.
						if (list.size() == 0) {
							tvdescrip.setText("自动关联医院体检报告");
						} else {
							tvdescrip.setText(list.get(position).getHospitalName());
							// The check date must have at least seven characters; for a yyyy-MM-dd
							// value this keeps only yyyy-MM.
							textView1.setText("    "+list.get(position).getCheckDate().substring(0, 7));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		galleryflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent in = new Intent();
						// An empty gallery sends the user to the auto-upload form; otherwise the
						// selected report goes to the home screen under the key
						// "ExaminationReport".
						if (list.size() == 0) {
							in.setClass(ExaminationReportActivity.this,
									ExaminationReportAutoUploadActivity.class);
							startActivity(in);
						} else {

							in.setClass(ExaminationReportActivity.this,
									ExaminationReportHomeActivity.class);
							in.putExtra("ExaminationReport", list.get(position));
							startActivity(in);
						}

					}

				});
		alinlayout1 = (AnimationLinearlayout) findViewById(R.id.alayout1);
		alinlayout2 = (AnimationLinearlayout) findViewById(R.id.alayout2);
		piclayout = (LinearLayout) findViewById(R.id.piclayout);
		int width=windowManager.getDefaultDisplay().getWidth();
		// The picture area is half the screen width plus 50 px tall, e.g. 720 px wide gives 410
		// px.
		piclayout.setLayoutParams(new LinearLayout.LayoutParams(width, width/2+50));
		// Clearing the flag here means onResume reloads only if something sets it true after this
		// point.
		spf.saveBoolean("refresh", false);
		new DrawList().execute("");

		droprelative = (RelativeLayout) findViewById(R.id.droprelative);
		// Each panel header takes a fifteenth of the screen height.
		droprelative.getLayoutParams().height = screenHeight / 15;
		lindrop = (LinearLayout) findViewById(R.id.lindrop);
		droprelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 箭头动画
				if (count % 2 == 0) {
					// The first opening keeps the layout's initial arrow background; later
					// openings must restore ic_up because closing switched it to ic_down.
					if (count != 0) {
						lindrop.setBackgroundResource(R.drawable.ic_up);
					}
					RotateAnimation ra = new RotateAnimation(0f, 90f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					// Keeps the arrow in its rotated pose after the 200 ms animation; without it
					// the arrow would snap back.
					ra.setFillAfter(true);
					lindrop.startAnimation(ra);
					// 内容图片动画
					alinlayout1.show();
					count++;
				} else {
					lindrop.setBackgroundResource(R.drawable.ic_down);
					RotateAnimation ra = new RotateAnimation(0f, -90f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					lindrop.startAnimation(ra);
					// 内容图片动画
					alinlayout1.hide();
					count++;
				}

			}
		});
		droprelative1 = (RelativeLayout) findViewById(R.id.droprelative1);
		droprelative1.getLayoutParams().height = screenHeight / 15;
		lindrop1 = (LinearLayout) findViewById(R.id.lindrop1);
		droprelative1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 箭头动画
				if (count1 % 2 == 0) {
					if (count1 != 0) {
						lindrop1.setBackgroundResource(R.drawable.ic_up);
					}
					RotateAnimation ra = new RotateAnimation(0f, 90f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					lindrop1.startAnimation(ra);
					// 内容图片动画
					alinlayout2.show();
					count1++;
				} else {
					lindrop1.setBackgroundResource(R.drawable.ic_down);
					RotateAnimation ra = new RotateAnimation(0f, -90f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					lindrop1.startAnimation(ra);
					// 内容图片动画
					alinlayout2.hide();
					count1++;
				}

			}
		});

	}

	/**
	 * Loads all report data off the UI thread; the fields it fills are read only in onPostExecute,
	 * which runs on the UI thread.
	 */
	class DrawList extends AsyncTask<String, String, String> {
		ProgressDialog waitDialog;

		@Override
		protected void onPreExecute() {
			Log.i("upload", "调用前数据准备！");
			// The dialog is indeterminate and cancelable, so the user can dismiss it while the
			// requests are still running.
			waitDialog = ProgressDialog.show(ExaminationReportActivity.this,
					"进度", "正在加载数据，请稍等...", true, true);

		}

		@Override
		protected String doInBackground(String... params) {
			// The same map of phone number, login id, channel and sign is sent to all three
			// endpoints.
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNumber", spf.getString("number", ""));
			map.put("loginInfoId",
					MethodUtil.getUserInfo(spf).getLoginInfoId() + "");
			map.put("channel", "01");
			map.put("sign", MethodUtil.getSigh(ExaminationReportActivity.this,
					MethodUtil.getPwd(spf)));

			String reporturl = "http://203.0.113.10:8026/Phyexam/bodycheck/getAutoRelatingData.do";
			String qurl = "http://203.0.113.10:8026/Phyexam/bodycheck/getManualUploadData.do";
			String itemurl = "http://203.0.113.10:8026/Phyexam/bodycheck/getHistoryContrast.do";
			list1 = new ArrayList<Object>();
			list1.clear();
			list2 = new ArrayList<Object>();
			list2.clear();
			list = new ArrayList<ExaminationReport>();
			list.clear();
			// The three requests run one after another; each result replaces its field before
			// onPostExecute reads it.
			list = JsonUtil.getInstance().jsonToExaminationReport(
					NetTool.getJsonObj(reporturl, map));
			list1 = JsonUtil.getInstance().jsonToObject(
					NetTool.getJsonObj(qurl, map), 0);
			list2 = JsonUtil.getInstance().jsonToObject(
					NetTool.getJsonObj(itemurl, map), 1);

			// Returns the argument it was given unchanged; onPostExecute does not use it.
			return params[0];
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			// 首先判断是否有体检报告
			if (list.size() + list1.size() + list2.size() == 0) {
				spf.saveBoolean("refresh", true);
			}
			if (list.size() > 0) {

				// The header shows the first report, and its hospital name is saved as "lasthos",
				// which the auto-upload form uses to prefill and preselect the hospital.
				ga.addItems(list);
				tvdescrip.setText(list.get(0).getHospitalName());
				textView1.setText("    "+list.get(0).getCheckDate().substring(0, 7));
				spf.saveString("lasthos", list.get(0).getHospitalName());
			}
			ga.notifyDataSetChanged();
			// The panels are filled even when their lists are empty, so a reload can replace
			// earlier content.
			alinlayout1.setItem(list1, layoutheight, 0, 200);
			alinlayout2.setItem(list2, layoutheight, 1, 200);
			waitDialog.dismiss();

		}
	}

	@Override
	public String setTitle() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set, for example, after a successful auto-upload, so returning to this screen reloads
		// the reports.
		if (spf.getBoolean("refresh", false)) {
			new DrawList().execute("");
			// Cleared right after the reload starts, so later resumes do not trigger another load.
			spf.saveBoolean("refresh", false);
		}
	}
}
