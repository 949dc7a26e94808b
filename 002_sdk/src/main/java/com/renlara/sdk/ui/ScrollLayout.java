/*
 * Horizontal pager that lays its children side by side, each one container-width wide. It scrolls
 * with the finger and, on release, snaps to the nearest page or the next one for a fast fling. It
 * animates with a Scroller advanced in computeScroll and notifies the listener of the page it
 * settled on.
 */
package com.renlara.sdk.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：子视图一页一个，手指滑动翻页，停在某页后通知监听器该页序号。
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * A velocity in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private ResultListener listener;
	private int currentScreen;
	private float lastMotionX;
	private boolean dragging;

	public ScrollLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(ResultListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** 直接跳到某页，不通知监听器 */
	public void setToScreen(int screen) {
		// Clamps to a valid page, so 5 with 3 children becomes 2. With no children, max(0, -1)
		// gives 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets the container's own specs, so each fills one page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans from i*width to (i+1)*width.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-applies the page offset after a layout, for example when the width changes.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
			// A touch that lands while the snap animation is running is intercepted straight away.
			dragging = !scroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
			dragging = true;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The content moves by the finger's delta; moving left scrolls toward later pages.
			scrollBy((int) (lastMotionX - ev.getX()), 0);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Picks the page under the midpoint: width 1000 and scrollX 1400 give (1400 + 500) /
			// 1000 = 1. Math.max guards against dividing by a zero width before layout.
			int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// A fling overrides the midpoint choice: a positive velocity (finger moving right)
			// goes back a page, and a negative one goes forward, within the page range.
			if (velocity > SNAP_VELOCITY && currentScreen > 0) {
				screen = currentScreen - 1;
			} else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				screen = currentScreen + 1;
			}
			snapToScreen(screen);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = currentScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so 300 px takes 300 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener is told on every snap, even when the page hasn't changed.
		if (listener != null) {
			listener.onResult(currentScreen);
		}
	}
}
