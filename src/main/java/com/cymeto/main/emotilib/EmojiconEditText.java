package com.cymeto.main.emotilib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for text that may contain emojis; they are plain Unicode, drawn by the system font.
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
