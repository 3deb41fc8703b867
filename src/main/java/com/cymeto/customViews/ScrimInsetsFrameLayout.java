/*
 * Adds no behavior to FrameLayout: each of its three constructors passes straight to the parent.
 * The two- and three-argument forms are the ones that layout inflation calls.
 */
package com.cymeto.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The navigation drawer's root layout. */
public class ScrimInsetsFrameLayout extends FrameLayout {

	public ScrimInsetsFrameLayout(Context context) {
		super(context);
	}

	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
