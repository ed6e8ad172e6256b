/*
 * A vertical wheel picker that draws the adapter's rows around a fixed centre frame and treats the
 * centre row as the selection. Drags and flings both pass pixel deltas to doScroll. doScroll adds
 * each delta to offset and moves currentItem each time offset passes half a row, so offset stays
 * within about half a row of zero. A Scroller drives flings and the snap-back; computeScroll reads
 * its position each frame and feeds the change into the same doScroll. When a fling ends, or the
 * finger lifts without one, justify animates offset back to zero.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zalvilio.ehealth.check.R;

/**
 * 竖直滚轮选择器：中间一项为当前项，拖动/快速滑动后停在某一项上
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem;
	private float offset; // 当前项相对中间的偏移（像素，向下为正）
	private Scroller scroller;
	private int lastScrollY;
	private boolean flinging;
	private final GestureDetector gestureDetector;
	private final TextPaint paint;
	private final int itemHeight;
	private final Drawable background;
	private final Drawable centerFrame;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		background = getResources().getDrawable(R.drawable.wheel_bg);
		centerFrame = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping the scroller here lets a touch catch the wheel in the middle of a fling
				// or snap.
				scroller.forceFinished(true);
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so negating it makes a downward
				// drag positive, which matches the sign of offset.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at y 0 with no bounds, and computeScroll turns the scroller's
				// absolute y into deltas against lastScrollY, so lastScrollY has to restart at 0
				// here.
				lastScrollY = 0;
				flinging = true;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or an empty one, count - 1 is -1, so the clamp gives 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		scroller.forceFinished(true);
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The old scroller is stopped first, because computeScroll reads only the new one from
		// here on.
		scroller = new Scroller(getContext(), interpolator);
	}

	/** 滚动 delta 像素；到头时停住并返回 false */
	private boolean doScroll(float delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0)
			return false;
		offset += delta;
		// Example with itemHeight 40, currentItem 3 and offset 50: round(1.25) is 1, so item is 2,
		// offset becomes 50 - 40 = 10, and row 2 is now centred, shifted down 10 px.
		int item = currentItem - Math.round(offset / itemHeight);
		boolean inside = true;
		if (item < 0) {
			item = 0;
			inside = false;
		} else if (item > count - 1) {
			item = count - 1;
			inside = false;
		}
		offset -= (currentItem - item) * itemHeight;
		currentItem = item;
		// A positive offset on the first row, or a negative one on the last, would pull past an
		// end. It is zeroed and reported as outside so that a fling stops there.
		if (currentItem == 0 && offset > 0 || currentItem == count - 1 && offset < 0) {
			offset = 0;
			inside = false;
		}
		invalidate();
		return inside;
	}

	/** 回到最近的一项 */
	private void justify() {
		flinging = false;
		if (Math.round(offset) == 0) {
			offset = 0;
			invalidate();
			return;
		}
		lastScrollY = 0;
		// The scroll runs from 0 to -round(offset), so the deltas that computeScroll passes to
		// doScroll add up to cancel offset.
		scroller.startScroll(0, 0, 0, -Math.round(offset), JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset())
			return;
		int y = scroller.getCurrY();
		boolean inside = doScroll(y - lastScrollY);
		lastScrollY = y;
		// A fling that reaches either end is stopped here, and the branch below then snaps the
		// wheel to the nearest row.
		if (flinging && !inside)
			scroller.forceFinished(true);
		if (!scroller.isFinished()) {
			postInvalidateOnAnimation();
		} else if (flinging) {
			justify();
		} else {
			offset = 0; // 回弹被边缘截住时仍停在中间
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs first so that a fling recognised on ACTION_UP sets flinging before the
		// check below; the snap is then left to computeScroll.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging)
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits maxLength wide CJK glyphs plus two spare glyph widths.
		int width = (int) (paint.measureText("国") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		background.setBounds(0, 0, w, h);
		background.draw(canvas);
		int centerY = h / 2;
		if (adapter != null) {
			// ascent is negative and descent is positive, so subtracting their mean moves the
			// baseline down until the middle of the glyphs sits on the row centre.
			float textOffset = (paint.ascent() + paint.descent()) / 2;
			// 5 / 2 + 1 = 3, so rows -3 to 3 are drawn. The outer pair lies outside the five
			// visible slots and shows only while offset shifts the rows partly into view, inside
			// the clip.
			int half = VISIBLE_ITEMS / 2 + 1;
			canvas.save();
			canvas.clipRect(0, getPaddingTop(), w, h - getPaddingBottom());
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= adapter.getItemsCount())
					continue;
				String text = adapter.getItem(index);
				if (text == null)
					continue;
				paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
				CharSequence shown = TextUtils.ellipsize(text, paint,
						w - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END);
				canvas.drawText(shown, 0, shown.length(), w / 2f,
						centerY + i * itemHeight + offset - textOffset, paint);
			}
			canvas.restore();
		}
		centerFrame.setBounds(0, centerY - itemHeight / 2, w, centerY + itemHeight / 2);
		centerFrame.draw(canvas);
	}
}
