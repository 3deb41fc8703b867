/*
 * Adds load-more at the bottom of the pull-to-refresh list. It installs itself as its own scroll
 * listener, passes each scroll event on to any listener the caller set, and calls onLoadMore once
 * the last data row is visible. A footer progress bar shows while a load is pending. The caller
 * must call onLoadMoreComplete to hide it and allow the next load. onRefreshComplete also clears
 * the count guard, so a refreshed list can load more again.
 */
package com.cymeto.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A PullToRefreshListView that also calls OnLoadMoreListener.onLoadMore() when its last item comes into view. */
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private ProgressBar mProgressBarLoadMore;
	/**
	 * True from onLoadMore until onLoadMoreComplete, and blocks further calls in between.
	 */
	private boolean mIsLoadingMore;
	// Item count when load-more last fired: it fires again only once the count has changed
	// or the user starts a new scroll.
	private int mLoadMoreCount = -1;

	public PullAndLoadListView(Context context) {
		super(context);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mProgressBarLoadMore = new ProgressBar(context);
		mProgressBarLoadMore.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.addView(mProgressBarLoadMore);
		// Passing false for isSelectable means the footer cannot be clicked as a row.
		addFooterView(footer, null, false);
		// This calls super because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
	}

	// The list listens to its own scrolling; a caller's listener is called from it.
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		mLoadMoreCount = -1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Counts data rows only. With the refresh header, this footer and 20 items in total,
		// itemCount is 18.
		int itemCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Fires when the last data row is in view: first visible 15 plus 5 visible reaches 20 - 1
		// footer = 19. An empty list never fires. The same count as last time does not fire again,
		// so a load that added no rows cannot loop.
		if (mOnLoadMoreListener != null && !mIsLoadingMore && itemCount > 0 && itemCount != mLoadMoreCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
			mIsLoadingMore = true;
			mLoadMoreCount = itemCount;
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new finger drag clears the guard, so the user can ask for more again at an unchanged
		// count.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
			mLoadMoreCount = -1;
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}
}
