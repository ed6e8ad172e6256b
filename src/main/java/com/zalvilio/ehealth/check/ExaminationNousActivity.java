/*
 * Shows the static menu layout without a title bar; the window feature is requested before
 * setContentView, and the activity is registered with AppManager.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zalvilio.utils.AppManager;

public class ExaminationNousActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_menu);
	}
}
