/*
 * Shows the sub-results of one examination item received under "report". The header shows the
 * item's name and check date, and the item's getSubItemJson list is bound through
 * ReportItemInfoAdpt to listView1.
 */
package com.zalvilio.ehealth.check;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationReportItemInfo;
import com.zalvilio.ui.ReportItemInfoAdpt;

public class ExaminationReportItemDetaisActivity extends SuperActivity {

	private ExaminationReportItemInfo report;
	private ListView list;
	private TextView tvquota, tvdate;
	private ReportItemInfoAdpt adpter;

	@Override
	public int setContentLayoutId() {
		return R.layout.reportitemdetail;
	}

	@Override
	public void initBody() {
		// The "report" key matches the extra that ExaminationReportItemListActivity puts when a
		// child row is tapped.
		report = (ExaminationReportItemInfo) getIntent().getSerializableExtra(
				"report");
		tvquota = (TextView) findViewById(R.id.tvquota);
		tvdate = (TextView) findViewById(R.id.tvdate);
		tvquota.setText(report.getItemName());
		tvdate.setText(report.getCheckDate());
		list = (ListView) findViewById(R.id.listView1);
		adpter = new ReportItemInfoAdpt(this, report.getSubItemJson());
		list.setAdapter(adpter);
	}

	@Override
	public String setTitle() {
		return "各项检查结果";
	}

}
