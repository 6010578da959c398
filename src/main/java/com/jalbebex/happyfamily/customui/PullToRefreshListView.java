/*
 * Turns a ListView into a pull-to-refresh list whose header sits hidden above the first row
 * through negative top padding. onTouchEvent records a start Y when the list is at its top,
 * divides finger travel by RATIO, and moves between the DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING states. changeHeaderViewByState redraws the header for each state. Releasing past
 * the header height enters REFRESHING and calls the listener, and the header stays shown until the
 * owner calls onRefreshComplete.
 */
package com.jalbebex.happyfamily.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView: 列表在顶部时下拉超过头部高度后松开, 调用 OnRefreshListener.onRefresh()。
 * 列表前只有下拉刷新头 head, 所以第一条数据在位置1。
 */
public class PullToRefreshListView extends ListView {
	/**
	 * Header states: state always holds one of these four values and starts at DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离的比例
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init; it is used both to hide the header and
	 * as the pull threshold.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while a drag that reached the top of the list is being tracked, so startY is set only
	 * once per gesture.
	 */
	private boolean isRecored = false;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with UNSPECIFIED specs gives the header its own height before any layout,
		// which the hiding padding needs.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Passing false makes the header non-selectable, and null attaches no data to it.
		addHeaderView(headView, null, false);
		// Applies DONE, which pads the header up by its full height so the list starts with it
		// hidden.
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the first visible item is the header, that is, when the
			// list is at its top.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag can begin lower in the list and scroll up to the top; tracking then starts at
			// the first MOVE seen there.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			// Moves are ignored during REFRESHING, so the header stays put until
			// onRefreshComplete.
			if (isRecored && state != REFRESHING) {
				// With RATIO 3 and a header 60 px high, a 150 px drag gives pull 50
				// (PULL_TO_REFRESH), a 210 px drag gives 70 (RELEASE_TO_REFRESH), and dragging
				// upward gives zero or less (DONE).
				int pull = (tempY - startY) / RATIO;
				int newState;
				if (pull > headContentHeight) {
					newState = RELEASE_TO_REFRESH;
				} else if (pull > 0) {
					newState = PULL_TO_REFRESH;
				} else {
					newState = DONE;
				}
				// The header views are redrawn only when the state changes, not on every move.
				if (newState != state) {
					state = newState;
					changeHeaderViewByState();
				}
				if (state != DONE) {
					// A top padding of pull minus height slides the header down with the finger:
					// at pull 50 and height 60 it is -10, leaving 50 px showing.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
					// Keeps the list scrolled to the header while it is being pulled.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh; releasing short of it returns the
			// header to hidden.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					// With no listener set, the list still enters REFRESHING and the header stays
					// until onRefreshComplete is called.
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			// Reset so the next gesture records a fresh startY.
			isRecored = false;
			break;
		}
		// The event is always passed on, so the list keeps its normal scrolling during a pull.
		return super.onTouchEvent(event);
	}

	// 按状态更新头部
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the full header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			// A negative padding equal to the header height hides it above the list.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	// 刷新完成, 收起头部
	public void onRefreshComplete() {
		// Nothing else leaves REFRESHING, so the owner must call this when its refresh work ends.
		state = DONE;
		// Stamps the current device time as year-month-day hour:minute in the header.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}
}
