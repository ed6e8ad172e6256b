/*
 * Declares callbacks for per-position open, close, click, move and choice events, plus list-level
 * notifications. onChangeSwipeMode is the only one that returns a value, an int for a position.
 */
package com.zalvilio.ui;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onListChanged();
	int onChangeSwipeMode(int position);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);
    void onClickFrontView(int position);  
	void onClickBackView(int position);
	void onFirstListItem();
	void onLastListItem();
	void onDismiss(int[] reverseSortedPositions);
	void onMove(int position, float x);
	void onChoiceChanged(int position, boolean selected);
	void onChoiceStarted();
	void onChoiceEnded();
}
