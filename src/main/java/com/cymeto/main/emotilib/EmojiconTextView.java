package com.cymeto.main.emotilib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text that may contain emojis; they are plain Unicode, drawn by the system font.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
