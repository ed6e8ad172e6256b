/*
 * Shows one examination report passed in the "ExaminationReport" extra. The "type" extra decides
 * whether the main text is the check summary (0, the default) or the doctor's advice (any other
 * value). The hospital and date, check number, name and phone are shown below.
 */
package com.zalvilio.ehealth.check;

import android.widget.TextView;

import com.zalvilio.domain.ExaminationReport;

public class ExaminationReportAdviceAndDescActivity extends SuperActivity {

	private TextView downtip;
	private TextView advice;
	private TextView hospital;
	private TextView checknum;
	private TextView checkname;
	private TextView phonenum;
	private ExaminationReport ereport;
	int type; // 0条目汇总分析，1医生建议

	@Override
	public int setContentLayoutId() {
		return R.layout.reportdesc;
	}

	@Override
	public void initBody() {
		ereport = (ExaminationReport) getIntent().getSerializableExtra(
				"ExaminationReport");
		type = getIntent().getIntExtra("type", 0);
		downtip = (TextView) findViewById(R.id.downtip);
		advice = (TextView) findViewById(R.id.advice);

		if (type == 0) {
			downtip.setText("汇总分析：");
			advice.setText(ereport.getCheckSumUp());
		} else {
			downtip.setText("医生建议：");
			advice.setText(ereport.getDoctorAdvice());
		}
		hospital = (TextView) findViewById(R.id.hospital);
		hospital.setText(ereport.getHospitalName() + "/"
				+ ereport.getCheckDate());
		checknum = (TextView) findViewById(R.id.checknum);
		checknum.setText(ereport.getCheckNum());
		checkname = (TextView) findViewById(R.id.checkname);
		checkname.setText(ereport.getCheckName());
		phonenum = (TextView) findViewById(R.id.phonenum);
		phonenum.setText(ereport.getPhoneNumber());

	}

	@Override
	public String setTitle() {
		// type holds 0 until initBody reads the extra, so any earlier call returns the summary
		// title.
		return type == 0 ? "体检综述" : "医生建议";
	}
}
