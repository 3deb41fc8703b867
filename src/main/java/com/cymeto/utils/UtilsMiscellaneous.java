package com.cymeto.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class UtilsMiscellaneous {

	/** The pixel size of a dimension attribute of the context's theme, 0 if unset. */
	public static int getThemeAttributeDimensionSize(Context context, int attr) {
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		try {
			return a.getDimensionPixelSize(0, 0);
		} finally {
			a.recycle();
		}
	}
}
