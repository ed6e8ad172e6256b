/*
 * TabHost that reports its tab count; call setup() first so the tab widget exists.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}
}
