package com.zalvilio.ui;

/**
 * Wheel scrolled listener interface.
 * <p>
 * It contains the callback methods that is triggered when the scroll wheel
 * starts or finishes.
 */
public interface OnWheelScrollListener {

    /**
     * Indicates the scroll wheel started scrolling.
     * 
     * @param wheel
     *            the scrolled view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Indicates the scroll wheel finished scrolling.
     * 
     * @param wheel
     *            the scrolled view
     */
    void onScrollingFinished(WheelView wheel);
}
