/*
 * PagerAdapter over a fixed list of ready-made views. Each page is added to the pager when shown
 * and removed when dropped, and an optional SetMeal list rides along for callers through getData.
 */
package com.zalvilio.ehealth.check;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilio.domain.SetMeal;

import java.util.List;

/**
 * 体检套餐页面适配器, 每页一个套餐
 */
public class TipsPagerAdapter extends PagerAdapter {

	private List<View> pages;
	private List<SetMeal> data;

	public TipsPagerAdapter(List<View> pages, List<SetMeal> data) {
		this.pages = pages;
		this.data = data;
	}

	public List<SetMeal> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A view can have only one parent, so destroyItem must remove a page before it is shown
		// again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
