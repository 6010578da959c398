/*
 * Lays its children side by side, each sized to the container, and pages between them
 * horizontally. onInterceptTouchEvent claims a one-finger horizontal drag once it passes the touch
 * slop, and onTouchEvent then scrolls with the finger, clamped to the first and last page. On
 * release, a fling or the nearest page decides the target. snapToScreen starts a Scroller
 * animation that computeScroll drives frame by frame, and mCurScreen records the page that layout
 * and scrolling return to.
 */
package com.jalbebex.happyfamily.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页容器: 每页占满一屏, 左右滑动切换
 */
public class ImageViewUtil extends ViewGroup {
	/**
	 * Fling speed in pixels per second above which a release turns the page wherever the scroll
	 * stands.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the current page; onLayout scrolls back to it whenever no animation is running.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private int mTouchSlop;
	/**
	 * True once a drag is claimed, which makes onInterceptTouchEvent take the rest of the gesture
	 * from the children.
	 */
	private boolean mDragging = false;

	public ImageViewUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 打开第 index 页, 并给每页的 TouchView 加载图片
	 */
	public void initWorkspace(ArrayList<String> urls, int index,
			List<TouchView> images, Activity activity, List<View> pages) {
		// Only indexes present in both lists are loaded; any extra images or urls are left
		// untouched.
		for (int i = 0; i < images.size() && i < urls.size(); i++) {
			images.get(i).setImageUrl(UrlManager.IMAGEBASEURL + urls.get(i));
		}
		// An out-of-range index falls back to the first page.
		if (index < 0 || index >= pages.size()) {
			index = 0;
		}
		mCurScreen = index;
		// getWidth is 0 before the first layout, so this scroll may be 0; onLayout then applies
		// mCurScreen once the width is known.
		scrollTo(mCurScreen * getWidth(), 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is given exactly the container's size, so each page fills one screen.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, so with a width of 1080 the third page starts
			// at x 2160.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The snap is skipped while an animation runs, so a relayout does not cut it short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch landing during an animation is claimed at once, so the page can be caught
			// mid-scroll.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// 单指横向滑动才翻页, 两指留给图片缩放
			if (ev.getPointerCount() == 1
					&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		// A second finger going down hands the gesture back to the children.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives for one gesture and is recycled on release.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes deltaX positive and scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// With three pages of width 1080, maxX is 2160, so the view never scrolls before page
			// 0 or past page 2.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; a positive X velocity is a rightward fling, which
			// goes back one page.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/**
	 * Rounds to the nearest page: with width 1080 and scrollX 1700, (1700 + 540) / 1080 = 2.
	 */
	private void snapToDestination() {
		int width = getWidth();
		// A zero width before layout would divide by zero, so nothing snaps then.
		if (width > 0) {
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so a 540 px snap takes 540 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs, and each frame scrolls and
		// requests another draw until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
