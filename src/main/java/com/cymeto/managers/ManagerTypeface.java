/*
 * Caches typefaces by string resource id in a static map for the life of the process; the first
 * request loads the asset that the resource names.
 */
package com.cymeto.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from asset files named by string resources, each loaded once. */
public class ManagerTypeface {
	private static final Map<Integer, Typeface> sTypefaces = new HashMap<Integer, Typeface>();

	public static Typeface getTypeface(Context context, int stringResId) {
		// Check and insert happen under one lock, so racing first calls load one instance.
		synchronized (sTypefaces) {
			Typeface typeface = sTypefaces.get(stringResId);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), context.getString(stringResId));
				sTypefaces.put(stringResId, typeface);
			}
			return typeface;
		}
	}
}
