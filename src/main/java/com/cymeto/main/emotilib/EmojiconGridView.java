/*
 * Lays the given emojis out in cells at least 48dp wide, one TextView per cell showing the emoji
 * string. The item click handler indexes the same array the adapter was built from and passes that
 * Emojicon to the listener, if one is set.
 */
package com.cymeto.main.emotilib;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cymeto.main.emotimodel.Emojicon;

/**
 * Grid of emojis; a tap reports the emoji to the OnEmojiconClickedListener.
 */
public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private OnEmojiconClickedListener mListener;

	public EmojiconGridView(Context context, final Emojicon[] emojicons) {
		super(context);
		// 48dp in pixels, e.g. 96 at density 2.0; used as both column width and minimum cell
		// height.
		final int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		setColumnWidth(cell);
		setNumColumns(AUTO_FIT);
		setStretchMode(STRETCH_COLUMN_WIDTH);
		// Resource id 0 is never inflated, because getView builds its own TextView.
		setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is; only its text changes.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
					tv.setMinHeight(cell);
				}
				tv.setText(getItem(position).getEmoji());
				return tv;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null)
					mListener.onEmojiconClicked(emojicons[position]);
			}
		});
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
		mListener = listener;
	}
}
