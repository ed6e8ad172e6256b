/*
 * WheelAdapter over a fixed String array. getMaximumLength rescans every item on each call and
 * skips nulls, so {"a", null, "abc"} gives 3 and an empty array gives 0.
 */
package com.zalvilio.ui;

public class StrericWheelAdapter implements WheelAdapter {

	private String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String s : items) {
			if (s != null && s.length() > max)
				max = s.length();
		}
		return max;
	}
}
