/*
 * Shows a chart of a user's past checkup values for one item, fetched from the server using the
 * subject id passed in the intent. initBody wires the views and calls getHistory. The getHistory
 * callback fills the description and tip texts, parses the max and min bounds and hands the
 * history list to the MyPath chart. For subject 116 with data, a button swaps the chart between
 * the original values and BMI values converted by a second request, and a dialog can open a height
 * upload whose OK result reloads the history. The compareInfo, max and min fields are shared
 * state: getHistory sets them and the later steps read them.
 */
package com.zalvilio.ehealth.check;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.domain.HistoryCompareItemInfo;
import com.zalvilio.domain.HistoryResultInfo;
import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.MyPath;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HistoryCompareResultActivity extends SuperActivity {

	private Button btn_change;
	/**
	 * Last parsed server result, null until the first successful callback; the button paths check
	 * it before use, and toConfirmUpload runs only from the branch where it is non-null.
	 */
	private HistoryCompareItemInfo compareInfo;
	private TextView tvquota, tv_ts, tv_define;
	private MyPath pathView;
	private List<HistoryResultInfo> bmiList;
	/**
	 * Chart bounds parsed from server strings; either falls back to 0 when missing or unparsable,
	 * and a zero in either one makes getHistory draw the chart unbounded.
	 */
	private float max, min;
	private SharedPreferencesUtil spUtil;
	private String historyresultname;
	private String subjectId;

	@Override
	public int setContentLayoutId() {
		return R.layout.historycompare;
	}

	@Override
	public String setTitle() {
		return "历史对比";
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		historyresultname = this.getIntent().getStringExtra("historyresultname");
		tvquota = (TextView) findViewById(R.id.tvquota);
		tv_ts = (TextView) findViewById(R.id.tv_ts);
		tv_define = (TextView) findViewById(R.id.tvbaseinfo);
		btn_change = (Button) findViewById(R.id.btn_change);
		tvquota.setText(historyresultname);
		subjectId = getIntent().getStringExtra("subjectId");
		pathView = (MyPath) findViewById(R.id.pv);
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button tag holds the toggle state: null means the original values are
				// showing, so a click switches to BMI and sets a non-null tag, and the next click
				// restores the original view and clears it.
				if (btn_change.getTag() == null) {
					toSwitchBMI();
					btn_change.setTag("");
				} else {
					toSwitchTZ();
					btn_change.setTag(null);
				}
			}
		});
		getHistory();
	}

	/**
	 * Requests the history for subjectId, signed with the stored password, and rebuilds the screen
	 * in the callback; it runs on start, after an OK upload result and when switching back from
	 * BMI.
	 */
	private void getHistory() {
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getHistoryContrastDetail.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", spUtil.getString("number", ""));
		map.put("loginInfoId", MethodUtil.getUserInfo(spUtil).getLoginInfoId()
				+ "");
		map.put("channel", "01");
		map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		map.put("itemId", subjectId);
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				compareInfo = JsonUtil.getInstance().jsonToHistory(obj);
				// A null parse result is only logged, leaving the previous screen content in
				// place.
				if (compareInfo == null) {
					Log.i("历史对比", "获取往年年检对比null");
				} else {
					Log.i("历史对比", "获取往年年检对比" + compareInfo.toString());
					String definestr = compareInfo.getDesc();
					String ts = compareInfo.getTs();
					List<HistoryResultInfo> pehList = compareInfo
							.getHistoryData();
					if (!TextUtils.isEmpty(definestr)) {
						tv_define.setText(new StringBuffer().append(definestr));
					} else {
						tv_define.setText("  暂无定义内容");
					}
					if (!TextUtils.isEmpty(ts)) {
						tv_ts.setText(new StringBuffer().append(ts));
					} else {
						tv_ts.setText("  暂无提示");
					}
					try {
						max = Float.parseFloat(compareInfo.getMax());
					} catch (Exception e) {
						max = 0f;
					}
					try {
						min = Float.parseFloat(compareInfo.getMin());
					} catch (Exception e) {
						min = 0f;
					}
					// Sets the toggle button visibility and may prompt for a height upload before
					// the chart is drawn.
					toHandleTZ();
					boolean isNull = false;
					// Subject 116 always draws unbounded; other subjects pass the bounds only when
					// both are nonzero, e.g. max 5.6 and min 3.9 are passed, while max 5.6 with
					// min 0 draws unbounded.
					if ("116".equals(subjectId)) {
						isNull = pathView.setMaxAndValues(0f, 0f, pehList,
								true);
					} else {
						if (max == 0f || min == 0f) {
							isNull = pathView.setMaxAndValues(0f, 0f, pehList,
									true);
						} else {
							isNull = pathView.setMaxAndValues(max, min, pehList,
									false);
						}
					}
					// A true return from setMaxAndValues means there is nothing to plot, so a
					// toast replaces the bound legend.
					if (isNull) {
						Toast.makeText(HistoryCompareResultActivity.this,
								"当前无体检数据", Toast.LENGTH_LONG).show();
					} else {
						// The position extra picks the legend: 2 shows the second layout, 3 shows
						// none, and any other value, including the default 0, shows the first
						// layout with the numeric max and min.
						int pos = getIntent().getIntExtra("position", 0);
						if (pos == 2) {
							findViewById(R.id.layoutmaxandlow2).setVisibility(
									View.VISIBLE);
						} else if (pos == 3) {
						} else {
							findViewById(R.id.layoutmaxandlow1).setVisibility(
									View.VISIBLE);
							TextView maxvalue = (TextView) findViewById(R.id.tvmaxvalue);
							maxvalue.setText(max + "");
							TextView lowvalue = (TextView) findViewById(R.id.tvlowvalue);
							lowvalue.setText(min + "");
						}
					}
				}
			}
		}).execute();
	}

	private void toHandleTZ() {
		boolean hasData = false;
		if (compareInfo != null) {
			List<HistoryResultInfo> list = compareInfo.getHistoryData();
			if (list != null && list.size() > 0) {
				hasData = true;
			}
		}
		// 判断是否有体重
		if ("116".equals(subjectId) && hasData) {
			// 显示按钮
			btn_change.setVisibility(View.VISIBLE);
		} else {
			btn_change.setVisibility(View.GONE);
		}
		toConfirmUpload();
	}

	private void toConfirmUpload() {
		String ts = compareInfo.getTs();
		// The dialog appears only when the server tip for subject 116 contains the upload request
		// text; cancelling leaves the screen unchanged.
		if ("116".equals(subjectId) && ts != null && ts.contains("请上传")) {
			// 显示上传身高对话框
			Dialog dg = UIFactory.createAlertDialogWithBtn("为正确显示BMI值,是否上传身高?", "取消",
					"确定", HistoryCompareResultActivity.this,
					new UIFactory.DialogCallback() {

						@Override
						public void onConfirmClick() {
							toUpload();
						}

						@Override
						public void onCancelClick() {

						}
					});
			dg.show();
		}
	}

	/**
	 * Opens the quota upload screen preset as item 115 in cm with bounds 50 to 250, flagged as
	 * coming from history; the 1111 request code is not checked on return.
	 */
	protected void toUpload() {
		Intent intent = new Intent();
		intent.setClass(mContext,
				ExaminationReportQuotaUploadActivity.class);
		UPloadQuoto report = new UPloadQuoto();
		report.setDw("cm");
		report.setIntro("身高是指： 从头顶点(v)至地面的垂距");
		report.setItemId("115");
		report.setItemName("身高");
		report.setLogoImg("http://203.0.113.20:13157/dl/photos/phyexam/item/1_115.png");
		report.setMax("250");
		report.setMin("50");
		intent.putExtra("quota", report);
		intent.putExtra("isFromHis", true);
		startActivityForResult(intent, 1111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads the history, so a newly uploaded height reaches the tip, prompt
		// and chart.
		if (resultCode == RESULT_OK) {
			getHistory();// 刷新界面
		}
	}

	/**
	 * Joins all history values with commas, e.g. 60, 62 and 65 become "60,62,65"; removing the
	 * trailing comma needs a non-empty list, which the size check above guarantees.
	 */
	private void toSwitchBMI() {
		btn_change.setText("查看体重");
		tvquota.setText("BMI值");
		if (compareInfo != null) {
			List<HistoryResultInfo> list = compareInfo.getHistoryData();
			if (list != null && list.size() > 0) {

				StringBuilder sb = new StringBuilder();
				for (HistoryResultInfo info : list) {
					sb.append(info.getValue()).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				String url = "http://203.0.113.10:8026/Phyexam/bodycheck/changeToBMI.do";
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginInfoId",
						MethodUtil.getUserInfo(spUtil).getLoginInfoId() + "");
				map.put("data", sb.toString());
				new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

					@Override
					public void returnObj(JSONObject obj) {
						// The response field is read as a comma-separated string aligned by
						// position with the history list.
						toShowBMI(obj.optString("response"));
					}
				}).execute();
			}
		}
	}

	/**
	 * Writes the i-th returned value into the i-th entry of a new list holding the history
	 * entries, then redraws the chart bounded by max and min and shows the same bounds in the
	 * first legend.
	 */
	protected void toShowBMI(String data) {
		String values[] = data.split(",");
		List<HistoryResultInfo> list = compareInfo.getHistoryData();
		bmiList = new ArrayList<HistoryResultInfo>();
		bmiList.addAll(list);
		for (int i = 0; i < values.length; i++) {
			HistoryResultInfo info = bmiList.get(i);
			info.setValue(values[i]);
		}
		findViewById(R.id.layoutmaxandlow1).setVisibility(View.VISIBLE);
		TextView maxvalue = (TextView) findViewById(R.id.tvmaxvalue);
		maxvalue.setText(max + "");
		TextView lowvalue = (TextView) findViewById(R.id.tvlowvalue);
		lowvalue.setText(min + "");
		pathView.setMaxAndValues(max, min, bmiList, false);
	}

	/**
	 * Restores the original label and hides the legend, then refetches so the chart is rebuilt
	 * from server data rather than from the BMI entries.
	 */
	private void toSwitchTZ() {
		btn_change.setText("查看BMI");
		tvquota.setText(historyresultname);
		findViewById(R.id.layoutmaxandlow1).setVisibility(View.GONE);
		getHistory();
	}
}
