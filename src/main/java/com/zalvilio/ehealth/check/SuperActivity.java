/*
 * Base screen class that fixes the setup order for every subclass. onCreate removes the window
 * title, inflates the layout id the subclass supplies, sets mContext, calls initBody and finally
 * processTitle. requestWindowFeature has to run before setContentView, and initBody can use
 * findViewById because the layout is already set.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public abstract class SuperActivity extends Activity {
	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setContentLayoutId());
		// Assigned before initBody so subclasses can use mContext inside it.
		mContext = this;
		initBody();
		processTitle();
	}

	public abstract int setContentLayoutId();

	public abstract void initBody();

	public abstract String setTitle();

	/**
	 * 设置标题
	 */
	public void processTitle() {
		View ll_menu = findViewById(R.id.menulayout);
		if (ll_menu != null) {
			ll_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View title = findViewById(R.id.tvtitle);
		if (title != null) {
			// A null title leaves the title view's text as the layout defines it.
			String tname = setTitle();
			if (tname != null) {
				((TextView) title).setText(tname);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
