/*
 * Adds pull-down refresh to ListView by watching touches in dispatchTouchEvent. While the list
 * shows its first row, a downward drag reveals a header text, and releasing past a threshold calls
 * onRefresh. The state goes from idle to pull, switches between pull and release as the drag
 * distance crosses the threshold, and becomes refreshing on a release past it. It stays refreshing
 * until the caller calls onRefreshComplete. Every touch is still passed to ListView, so the list
 * scrolls normally throughout.
 */
package com.cymeto.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView that calls OnRefreshListener.onRefresh() when pulled down at its top. */
public class PullToRefreshListView extends ListView {
	private static final int IDLE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mRefreshHeader;
	/**
	 * While this is REFRESHING, touch tracking is skipped entirely, so a second refresh cannot
	 * start before onRefreshComplete.
	 */
	private int mRefreshState = IDLE;
	private int mThreshold;
	private float mDownY;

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
		float density = context.getResources().getDisplayMetrics().density;
		// 60dp in pixels, so at density 2.0 a pull must pass 120 px to arm the refresh.
		mThreshold = (int) (60 * density);
		int pad = (int) (12 * density);
		mRefreshHeader = new TextView(context);
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setPadding(0, pad, 0, pad);
		mRefreshHeader.setVisibility(View.GONE);
		// The wrapper collapses to no height while the text is hidden.
		LinearLayout header = new LinearLayout(context);
		header.addView(mRefreshHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Passing false for isSelectable keeps the header from being clicked. The header still
		// counts in getHeaderViewsCount, which performItemClick subtracts.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		hideHeader();
	}

	private void hideHeader() {
		mRefreshState = IDLE;
		mRefreshHeader.setVisibility(View.GONE);
	}

	// Item clicks report positions in the adapter, not counting the refresh header.
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// With the one refresh header, position 1, the first data row, is reported as 0.
		return super.performItemClick(view, position - getHeaderViewsCount(), id);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Nothing is tracked without a refresh listener, so the list then behaves as a plain
		// ListView.
		if (mOnRefreshListener != null && mRefreshState != REFRESHING) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Until the list reaches its top, the start point follows the finger, so the pull
				// distance counts only from where the top was reached.
				if (getFirstVisiblePosition() != 0) {
					mDownY = event.getY();
					break;
				}
				// dy is the drag distance from that start point. With a 120 px threshold, 80 px
				// shows "Pull to refresh" and 150 px shows "Release to refresh". Dragging back to
				// the start or above it hides the header.
				float dy = event.getY() - mDownY;
				if (dy > 0) {
					mRefreshState = dy > mThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mRefreshHeader.setText(dy > mThreshold ? "Release to refresh" : "Pull to refresh");
					mRefreshHeader.setVisibility(View.VISIBLE);
				} else if (mRefreshState != IDLE) {
					hideHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing below the threshold, or without any pull, resets to IDLE.
				if (mRefreshState == RELEASE_TO_REFRESH) {
					mRefreshState = REFRESHING;
					mRefreshHeader.setText("Refreshing...");
					// The header keeps showing "Refreshing..." until onRefreshComplete.
					mOnRefreshListener.onRefresh();
				} else {
					hideHeader();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				hideHeader();
				break;
			}
		}
		// Passes every event on, so scrolling and clicks keep working during a pull.
		return super.dispatchTouchEvent(event);
	}
}
