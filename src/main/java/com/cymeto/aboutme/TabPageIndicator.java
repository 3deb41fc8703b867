/*
 * Shows a horizontally scrolling row of text tabs, one for each page of an attached ViewPager, and
 * keeps the selected tab and the pager in step in both directions. setViewPager registers this
 * view as the pager's page-change listener and builds the tabs through notifyDataSetChanged. A tab
 * click moves the pager, and the pager's onPageSelected calls back into setCurrentItem to mark the
 * tab and center it. Every pager event is also passed on to an optional listener set by
 * setOnPageChangeListener. setViewPager must run before notifyDataSetChanged or setCurrentItem,
 * because both read mViewPager.
 */
package com.cymeto.aboutme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.extra.PageIndicator;

/**
 * Scrollable strip of one tab per ViewPager page; the current page's tab is selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	/**
	 * Each tab's tag holds its page index, set in notifyDataSetChanged. The click only moves the
	 * pager, and the selection here then follows through onPageSelected.
	 */
	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		// This single child of the scroll view holds every tab. Its wrap_content width lets it
		// grow wider than the screen, so the strip can scroll.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again does nothing, so the listener is never registered twice.
		// A previous pager is detached first so that it stops driving these tabs.
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from the adapter. Call this again whenever the page count or the
		// titles change.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Converts 12dp of padding to pixels, for example 24 px at density 2.0.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			int color = tab.getCurrentTextColor();
			// A selected tab keeps the default text color. An unselected tab keeps the same RGB
			// with its alpha set to 0x88, about 53% opacity, so 0xFF333333 becomes 0x88333333.
			tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
					new int[] { color, (color & 0x00FFFFFF) | 0x88000000 }));
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			// An adapter that also implements IconPagerAdapter gets an icon to the left of each
			// title. A resource id of 0 means that page has no icon.
			if (adapter instanceof IconPagerAdapter) {
				int iconResId = ((IconPagerAdapter) adapter).getIconResId(i);
				if (iconResId != 0)
					tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			}
			// Weight 1 shares spare width evenly when the tabs are narrower than the view, which
			// fillViewport allows.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Clamps the selection after the page count shrinks, so index 5 with 3 pages becomes 2.
		// With 0 pages it becomes -1, and then no tab is marked selected.
		if (mSelectedTabIndex >= adapter.getCount())
			mSelectedTabIndex = adapter.getCount() - 1;
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// This also moves the pager, so calling it from outside changes the page as well as the
		// tab.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// center the tab once it has been laid out
				post(new Runnable() {
					public void run() {
						// Scrolls so the tab's center meets the view's center. A tab at left 500
						// and 100 wide, in a 400-wide view, scrolls to 500 - (400 - 100) / 2 =
						// 350.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes arrive here, so the tabs follow the pager before the outside listener is told.
		setCurrentItem(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
