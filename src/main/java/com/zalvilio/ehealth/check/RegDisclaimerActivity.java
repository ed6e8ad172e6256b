/*
 * Extends FRegDisclaimerActivity so that the menulayout and title_layout_select views and the back
 * key each just finish the activity.
 */
package com.zalvilio.ehealth.check;

import android.view.View;

/**
 * 服务协议 / 购买协议(isBuy)查看页, 返回及标题按钮直接关闭
 */
public class RegDisclaimerActivity extends FRegDisclaimerActivity {

	@Override
	public void initBody() {
		// The base setup runs first, so the close listener replaces any listener it put on those
		// views.
		super.initBody();
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.menulayout).setOnClickListener(close);
		findViewById(R.id.title_layout_select).setOnClickListener(close);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
