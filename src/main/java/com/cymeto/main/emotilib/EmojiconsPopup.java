/*
 * Builds a popup holding an emoji grid over Emojicon.DATA and a backspace button, 250dp high until
 * the keyboard is measured. After setSizeForSoftKeyboard registers it, onGlobalLayout derives the
 * keyboard height from the root view's visible frame, resizes the popup to it, reports open and
 * close transitions, and shows a popup that showAtBottomPending deferred. isOpened changes only in
 * onGlobalLayout, so without that registration the popup never learns the keyboard opened and a
 * pending show never happens.
 */
package com.cymeto.main.emotilib;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cymeto.main.emotimodel.Emojicon;

/**
 * Emoji keyboard shown in a popup over the soft keyboard area at the bottom of the root view.
 */
public class EmojiconsPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	private View rootView;
	private EmojiconGridView gridView;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
	private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
	/**
	 * Keyboard state from the latest layout pass; compared with the new state so callbacks fire
	 * only on a change.
	 */
	private boolean isOpened = false;
	private boolean pendingOpen = false;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF0F0F0);
		gridView = new EmojiconGridView(context, Emojicon.DATA);
		// Height 0 with weight 1 gives the grid all the height the backspace button leaves.
		layout.addView(gridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		ImageButton backspace = new ImageButton(context);
		backspace.setImageResource(android.R.drawable.ic_input_delete);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEmojiconBackspaceClickedListener != null)
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		layout.addView(backspace, lp);
		setContentView(layout);

		// until the keyboard has been measured
		setSize(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics()));
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		gridView.setOnEmojiconClickedListener(listener);
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		onEmojiconBackspaceClickedListener = listener;
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		onSoftKeyboardOpenCloseListener = listener;
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public boolean isKeyBoardOpen() {
		return isOpened;
	}

	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/** Shows the popup now if the keyboard is open, else as soon as it opens. */
	public void showAtBottomPending() {
		if (isKeyBoardOpen())
			showAtBottom();
		else
			pendingOpen = true;
	}

	/** Watches the root view's layout to track the soft keyboard and size the popup to it. */
	public void setSizeForSoftKeyboard() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int screenHeight = rootView.getRootView().getHeight();
		// Example: a root view 1920 px tall with the visible frame ending at 1100 gives 820 px of
		// keyboard, above the 288 px threshold.
		int keyBoardHeight = screenHeight - r.bottom;
		// a navigation bar alone covers far less than this
		if (keyBoardHeight > screenHeight * 0.15) {
			setSize(LayoutParams.MATCH_PARENT, keyBoardHeight);
			// Fires only on the closed-to-open change; later layouts while open just resize.
			if (!isOpened && onSoftKeyboardOpenCloseListener != null)
				onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
			isOpened = true;
			// Shown after the resize so the deferred popup takes the measured keyboard height.
			if (pendingOpen) {
				showAtBottom();
				pendingOpen = false;
			}
		} else {
			// Fires only on the open-to-closed change; pendingOpen is left set, so the popup still
			// shows when the keyboard next opens.
			if (isOpened && onSoftKeyboardOpenCloseListener != null)
				onSoftKeyboardOpenCloseListener.onKeyboardClose();
			isOpened = false;
		}
	}
}
