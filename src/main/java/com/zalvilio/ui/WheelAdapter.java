/*
 * Supplies the item count, item text and maximum length for a wheel.
 */
package com.zalvilio.ui;

public interface WheelAdapter {
	
	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
