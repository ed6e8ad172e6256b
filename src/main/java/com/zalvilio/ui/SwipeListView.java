/*
 * ListView whose rows each hold a front view, found by frontViewId, that can be dragged,
 * long-pressed or moved in code to open left, open right or close. Open states live in a
 * SparseIntArray keyed by adapter position, so the adapter must call recycle on each bind to place
 * reused rows. On ACTION_DOWN, onInterceptTouchEvent records the row, and it takes the gesture
 * once sideways movement passes the touch slop. onTouchEvent then drags the front and, on release,
 * settles it through moveTo, which updates state and notifies the listener.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zalvilio.ehealth.check.R;

/**
 * 可侧滑的列表：每行前景(front)盖在背景(back)上，横向拖动前景露出背景
 */
public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;
	/**
	 * DISMISS on a side means that opening toward it removes the row's state and reports onDismiss
	 * instead of revealing the back.
	 */
	private static final int SWIPE_ACTION_DISMISS = 1;

	private int swipeMode;
	private int swipeActionLeft;
	private int swipeActionRight;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean openOnLongPress;
	private int frontViewId;
	private SwipeListViewListener listener;

	/** 行状态：-1 向左打开，1 向右打开，没有即关闭 */
	private final SparseIntArray opened = new SparseIntArray();

	private final int touchSlop;
	/**
	 * Four times the system minimum, so only a firm flick settles by speed rather than by
	 * position.
	 */
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View frontView;
	private int touchMode;
	private boolean swiping;
	private float startTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime,
				getResources().getInteger(android.R.integer.config_shortAnimTime));
		openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/** 给复用的行重新设置前景位置和点击 */
	public void recycle(View convertView, final int position) {
		View front = convertView.findViewById(frontViewId);
		if (front == null)
			return;
		front.animate().cancel();
		// Restores this position's state, since the reused view may still carry another row's
		// offset or a running animation.
		front.setTranslationX(openTranslation(opened.get(position)));
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an open row closes it instead of reporting a front click.
				if (opened.get(position) != 0)
					closeAnimate(position);
				else if (listener != null)
					listener.onClickFrontView(position);
			}
		});
		if (openOnLongPress) {
			front.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (opened.get(position) != 0 || swipeMode == SWIPE_MODE_NONE)
						return false;
					// Uses swipeMode, not the per-touch mode: RIGHT opens right, while LEFT and
					// BOTH open left.
					moveTo(position, v, swipeMode == SWIPE_MODE_RIGHT ? 1 : -1);
					return true;
				}
			});
		} else {
			front.setOnLongClickListener(null);
			front.setLongClickable(false);
		}
	}

	public void closeAnimate(int position) {
		View front = frontViewAt(position);
		// Off-screen rows are only marked closed; recycle puts them at 0 when they return.
		if (front != null)
			moveTo(position, front, 0);
		else
			opened.delete(position);
	}

	public void closeOpenedItems() {
		// Keys are copied first, because closeAnimate deletes entries, which would shift indexes
		// while looping over opened.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++)
			positions[i] = opened.keyAt(i);
		for (int position : positions)
			closeAnimate(position);
	}

	/** 删除一行：状态后移，并通知 listener */
	public void dismiss(int position) {
		// Positions above the removed one move down by one to follow the list. For opened {2:-1,
		// 5:1}, dismiss(3) leaves {2:-1, 4:1} and dismiss(2) leaves {4:1}. The adapter itself is
		// not touched here.
		SparseIntArray rest = new SparseIntArray();
		for (int i = 0; i < opened.size(); i++) {
			int key = opened.keyAt(i);
			if (key != position)
				rest.put(key > position ? key - 1 : key, opened.valueAt(i));
		}
		opened.clear();
		for (int i = 0; i < rest.size(); i++)
			opened.put(rest.keyAt(i), rest.valueAt(i));
		if (listener != null)
			listener.onDismiss(new int[] { position });
	}

	private View frontViewAt(int position) {
		// The child index allows for headers and scrolling: position 5 with one header and first
		// visible 3 is child 3. Off-screen rows give null.
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontViewId);
	}

	private float openTranslation(int state) {
		// A left open leaves offsetLeft pixels of the front showing: width 1080 with offsetLeft
		// 200 gives -880. A right open mirrors this with offsetRight.
		if (state < 0)
			return -(getWidth() - offsetLeft);
		if (state > 0)
			return getWidth() - offsetRight;
		return 0;
	}

	/** 把前景移到 state 对应的位置（动画时间为 0 时立即） */
	private void moveTo(int position, View front, int state) {
		int old = opened.get(position);
		int action = state < 0 ? swipeActionLeft : swipeActionRight;
		// Opening toward a DISMISS side snaps the front back and drops the row instead of opening
		// it, and no onOpened is sent.
		if (state != 0 && action == SWIPE_ACTION_DISMISS) {
			front.setTranslationX(0);
			opened.delete(position);
			dismiss(position);
			return;
		}
		float to = openTranslation(state);
		front.animate().cancel();
		if (animationTime <= 0)
			front.setTranslationX(to);
		else
			front.animate().translationX(to).setDuration(animationTime);
		// State changes at once, before the animation ends, so a quick tap already sees the new
		// state.
		if (state == 0)
			opened.delete(position);
		else
			opened.put(position, state);
		// Only real changes are reported; onClosed says whether the row had been open to the
		// right.
		if (listener == null || old == state)
			return;
		if (state == 0)
			listener.onClosed(position, old > 0);
		else
			listener.onOpened(position, state > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the touched child.
			if (checkSwipeStart(ev))
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Also checked here for gestures the list receives directly rather than through
		// interception.
		if (action == MotionEvent.ACTION_MOVE)
			checkSwipeStart(ev);
		if (!swiping)
			return super.onTouchEvent(ev);
		velocityTracker.addMovement(ev);
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: startTranslation 0 and a finger 150 left of downX give -150, kept within
			// clamp's limits.
			float t = clamp(startTranslation + ev.getX() - downX);
			frontView.setTranslationX(t);
			if (listener != null)
				listener.onMove(downPosition, t);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			float t = frontView.getTranslationX();
			int state;
			// On a fast UP, direction decides: a leftward fling closes a front sitting right of 0
			// and otherwise opens left, and a rightward fling mirrors this. Slower releases and
			// cancels pick the side passed halfway: width 1080 with offsetLeft 0 gives -540, so t
			// = -600 opens left.
			if (action == MotionEvent.ACTION_UP && Math.abs(vx) > minFlingVelocity)
				state = vx < 0 ? (t > 0 ? 0 : -1) : (t < 0 ? 0 : 1);
			else if (t < openTranslation(-1) / 2)
				state = -1;
			else if (t > openTranslation(1) / 2)
				state = 1;
			else
				state = 0;
			// A side the current touch mode forbids always ends closed.
			if (state < 0 && !allowLeft() || state > 0 && !allowRight())
				state = 0;
			moveTo(downPosition, frontView, state);
			endTouch();
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		// Clears any gesture left over, so a new down never reuses an old tracker or row.
		endTouch();
		downX = ev.getX();
		downY = ev.getY();
		int listPosition = pointToPosition((int) downX, (int) downY);
		View row = listPosition == INVALID_POSITION ? null : getChildAt(listPosition - getFirstVisiblePosition());
		frontView = row == null ? null : row.findViewById(frontViewId);
		// Touches outside rows, or on rows without a front view, start no swipe.
		if (frontView == null)
			return;
		downPosition = listPosition - getHeaderViewsCount();
		touchMode = swipeMode;
		if (listener != null) {
			int mode = listener.onChangeSwipeMode(downPosition);
			// A negative mode, as BaseSwipeListViewListener returns, keeps swipeMode.
			if (mode >= 0)
				touchMode = mode;
		}
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		swiping = false;
		frontView = null;
		downPosition = INVALID_POSITION;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** 横向移动超过阈值时开始侧滑 */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping)
			return true;
		// velocityTracker exists only while frontView does, so this check also guards the tracker.
		if (frontView == null || touchMode == SWIPE_MODE_NONE)
			return false;
		velocityTracker.addMovement(ev);
		float dx = ev.getX() - downX;
		float dy = Math.abs(ev.getY() - downY);
		// Mostly vertical movement past the slop gives up the swipe for the whole gesture, since
		// endTouch clears frontView.
		if (dy > touchSlop && dy > Math.abs(dx)) {
			endTouch(); // 竖直滚动列表
			return false;
		}
		// Still inside the slop, or not mostly horizontal: wait for more movement.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= dy)
			return false;
		int state = opened.get(downPosition);
		swiping = true; // 不允许的方向也吃掉这次拖动，前景停在原处
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel); // 列表自身不再处理这次触摸
		cancel.recycle();
		// Measuring restarts here, so the front does not jump by the slop distance.
		startTranslation = frontView.getTranslationX();
		downX = ev.getX();
		// Stops a parent, such as a pager, from taking the rest of the gesture.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (listener != null) {
			// An open row reports the start of a close whichever way it moves; a closed row
			// reports the start of an open only toward an allowed side.
			if (state != 0)
				listener.onStartClose(downPosition, state > 0);
			else if (dx < 0 ? allowLeft() : allowRight())
				listener.onStartOpen(downPosition, dx < 0 ? swipeActionLeft : swipeActionRight, dx > 0);
		}
		return true;
	}

	private boolean allowLeft() {
		return touchMode == SWIPE_MODE_BOTH || touchMode == SWIPE_MODE_LEFT;
	}

	private boolean allowRight() {
		return touchMode == SWIPE_MODE_BOTH || touchMode == SWIPE_MODE_RIGHT;
	}

	private float clamp(float t) {
		// Example: width 1080, offsets 0 and mode RIGHT give limits 0 to 1080, so dragging left
		// stops at 0.
		float min = allowLeft() ? openTranslation(-1) : 0;
		float max = allowRight() ? openTranslation(1) : 0;
		return Math.max(min, Math.min(max, t));
	}
}
