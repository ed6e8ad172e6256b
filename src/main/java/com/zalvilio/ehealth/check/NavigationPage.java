/*
 * Shows the five introductory layouts in a ViewPager built in code, and tapping the last page
 * finishes the activity. The pages are inflated up front and handed to TipsPagerAdapter with no
 * data list.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: 左右滑动浏览, 点击最后一页结束
 */
public class NavigationPage extends Activity {

	private static final int[] PAGES = { R.layout.introductorypage0, R.layout.introductorypage1,
			R.layout.introductorypage2, R.layout.introductorypage3, R.layout.introductorypage4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewPager viewPager = new ViewPager(this);
		// An id lets the pager save and restore its current page.
		viewPager.setId(R.id.view_pager);
		setContentView(viewPager);
		List<View> pages = new ArrayList<View>();
		for (int layout : PAGES) {
			pages.add(getLayoutInflater().inflate(layout, viewPager, false));
		}
		pages.get(PAGES.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setAdapter(new TipsPagerAdapter(pages, null));
	}
}
