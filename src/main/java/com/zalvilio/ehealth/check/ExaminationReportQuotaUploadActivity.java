/*
 * Lets the user enter one indicator result for the item received as "quota" and upload it. For the
 * item named "血压", a second input is shown for the diastolic value, and the two values are sent
 * together as one string. toUpload checks the fields in a fixed order and builds a signed request.
 * On success it either returns RESULT_OK to the caller or shows a dialog, and then it stores the
 * "refresh" preference flag.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.ui.DataPickerDialog;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationReportQuotaUploadActivity extends SuperActivity {

	/**
	 * The field names do not match the view ids: value holds the main or systolic result,
	 * diastolicValue the second value, and checkDate the date chosen in the picker.
	 */
	private EditText value, diastolicValue, checkDate;

	private Button upload;

	private LinearLayout layoutxueya;

	private TextView tvquota, tvresult, dw1, dw2;

	private UPloadQuoto quota;

	/**
	 * Read from the intent with a default of false; it decides whether a successful upload closes
	 * this screen or shows a dialog.
	 */
	private boolean isFromHis;

	private SharedPreferencesUtil spf;

	@Override
	public int setContentLayoutId() {
		return R.layout.uploadquota;
	}

	@Override
	public void initBody() {
		AppManager.getInstance().addActivity(this);
		spf = new SharedPreferencesUtil(this);
		value = (EditText) findViewById(R.id.name);
		diastolicValue = (EditText) findViewById(R.id.phone);
		checkDate = (EditText) findViewById(R.id.hospital);
		upload = (Button) findViewById(R.id.btn_upload);
		layoutxueya = (LinearLayout) findViewById(R.id.layoutxueya);
		tvquota = (TextView) findViewById(R.id.tvquota);
		tvresult = (TextView) findViewById(R.id.tvresult);
		dw1 = (TextView) findViewById(R.id.dw1);
		dw2 = (TextView) findViewById(R.id.dw2);
		quota = (UPloadQuoto) getIntent().getSerializableExtra("quota");
		isFromHis = getIntent().getBooleanExtra("isFromHis", false);

		// The exact item name is compared; only that name shows the second input row, the systolic
		// label and the second unit.
		if ("血压".equals(quota.getItemName())) {
			tvresult.setText("收缩压    ");
			layoutxueya.setVisibility(View.VISIBLE);
			dw2.setText(quota.getDw());
		}
		tvquota.setText(quota.getItemName());
		dw1.setText(quota.getDw());

		// The date picker dialog writes the chosen date into checkDate.
		checkDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 弹出日历control
				 */
				DataPickerDialog dataPickerDialog = new DataPickerDialog(
						ExaminationReportQuotaUploadActivity.this, checkDate);
				dataPickerDialog.show();
			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toUpload();
			}
		});
	}

	/**
	 * 上传指标数据
	 */
	protected void toUpload() {
		// Fields are checked in order: the value, then the diastolic value only for blood
		// pressure, then the date. The first empty one shows a toast and nothing is sent.
		if (value.getText().toString().length() == 0) {
			if ("血压".equals(quota.getItemName())) {
				MethodUtil.toast(this, "收缩压不能为空");
			} else {
				MethodUtil.toast(this, "检查结果不能为空");
			}
		} else if ("血压".equals(quota.getItemName())
				&& diastolicValue.getText().toString().length() == 0) {
			MethodUtil.toast(this, "舒张压不能为空");
		} else if (checkDate.getText().toString().length() == 0) {
			MethodUtil.toast(this, "检查日期不能为空");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNumber", spf.getString("number", ""));
			map.put("itemId", quota.getItemId());
			if ("血压".equals(quota.getItemName())) {
				// For example, 120 and 80 are sent as "120/80".
				map.put("value", value.getText().toString() + "/"
						+ diastolicValue.getText().toString());
			} else {
				map.put("value", value.getText().toString());
			}
			map.put("checkDate", checkDate.getText().toString());
			// Concatenating with "" turns loginInfoId into a string for the map.
			map.put("loginInfoId", MethodUtil.getUserInfo(spf)
					.getLoginInfoId() + "");
			map.put("channel", "01");
			map.put("sign",
					MethodUtil.getSigh(this, MethodUtil.getPwd(spf)));

			String url = "http://203.0.113.10:8026/Phyexam/bodycheck/uploadItemData.do";
			new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

				@Override
				public void returnObj(JSONObject jo) {
					if (jo != null) {
						// Only the resultCode "0000" counts as success; any other code shows the
						// server's msg.
						if ("0000".equals(jo.optString("resultCode"))) {
							if (isFromHis) {
								ExaminationReportQuotaUploadActivity.this
										.setResult(RESULT_OK);
								ExaminationReportQuotaUploadActivity.this
										.finish();
							} else {
								// Both dialog callbacks are empty, so the form stays open for
								// another upload.
								UIFactory
										.createAlertDialogWithBtn(
												quota.getItemName()
														+ "成功数据已上传."
														+ "请直接点击“体检报告”查看详情。",
												null, "继续上传",
												ExaminationReportQuotaUploadActivity.this,
												new UIFactory.DialogCallback() {

													@Override
													public void onConfirmClick() {

													}

													@Override
													public void onCancelClick() {
														return;
													}
												}).show();
							}
							
							// Runs after both success branches, including after finish(), because
							// finish() does not stop the rest of the callback.
							spf.saveBoolean("refresh", true);
						} else {
							MethodUtil.toast(
									ExaminationReportQuotaUploadActivity.this,
									jo.optString("msg"));
						}
					} else {
						// A null reply shows a generic failure toast that asks the user to check
						// the network.
						MethodUtil.toast(
								ExaminationReportQuotaUploadActivity.this,
								"操作失败，请检查网络");
					}
				}
			}).execute();
		}
	}

	@Override
	public String setTitle() {
		return "手动关联";
	}

}
