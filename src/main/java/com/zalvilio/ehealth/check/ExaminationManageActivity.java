/*
 * Menu screen with two tappable layouts: one opens the automatic report upload screen and the
 * other the tabbed manual upload screen. initBody registers the activity with AppManager before
 * wiring the taps, and the title is a fixed string.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilio.utils.AppManager;

public class ExaminationManageActivity extends SuperActivity {
	private LinearLayout layoutauto;
	private LinearLayout layoutupload;
	@Override
	public int setContentLayoutId() {
		return R.layout.examinationmanage;
	}

	public void initBody() {
		AppManager.getInstance().addActivity(this);
		layoutauto=(LinearLayout)findViewById(R.id.layoutauto);
		// Each tap starts a new activity and leaves this one on the back stack.
		layoutauto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(ExaminationManageActivity.this, ExaminationReportAutoUploadActivity.class);
				startActivity(in);
			}
		});
		layoutupload=(LinearLayout)findViewById(R.id.layoutupload);
		layoutupload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(ExaminationManageActivity.this, ExaminationReportUploadTabActivity.class);
				startActivity(in);

			}
		});
	}
	
	@Override
	public String setTitle() {
		return "体检管理";
	}

}
