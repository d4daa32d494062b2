/*
 * EditText that shows a clear button as its right compound drawable while it holds text and
 * empties itself when that button is tapped. onTextChanged and setClearButtonDrawable toggle the
 * drawable based on text length, and onTouchEvent treats a press and release inside the right
 * compound padding as a tap on it, then notifies an optional OnClearClickListener.
 */
package com.selbetia.toolkit.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class iM3ClearableEditText extends EditText {
	/**
	 * Set on a press in the clear zone and consumed on release, so a tap counts only when both the
	 * down and the up land in the zone.
	 */
	private boolean clearPressed;
	/**
	 * Stays null until a drawable is supplied, and while null the right compound drawable is never
	 * touched.
	 */
	private Drawable clearDrawable;
	private OnClearClickListener clearListener;

	public interface OnClearClickListener {
		public void onClear(iM3ClearableEditText edt);
	}

	protected iM3ClearableEditText() {
        super(null);
	}

	public iM3ClearableEditText(Context context) {
		super(context);
	}

	public iM3ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public iM3ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void setClearButtonVisible(boolean visible) {
		if (clearDrawable != null) {
			Drawable[] drawables = getCompoundDrawables();
			// Replaces whatever sits in the right slot, keeping the left, top and bottom
			// drawables.
			super.setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		boolean rv = true;
		// The clear zone is the right compound padding, which includes the clear drawable's width;
		// every event there is consumed while text is present, and all others go to EditText.
		if (getText().length() > 0 && event.getX() >= getWidth() - getCompoundPaddingRight()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					clearPressed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					clearPressed = false;
					break;
				case MotionEvent.ACTION_UP:
					boolean pressed = clearPressed;
					clearPressed = false;

                    if (pressed){
                        // Clearing the text fires onTextChanged, which hides the clear button
                        // again.
                        setText("");
                        if (clearListener != null) {
                            clearListener.onClear(this);
                        }
					}
					break;
			}
		} else {
			rv = super.onTouchEvent(event);
		}
		return rv;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Empty text hides the button, any text shows it.
		setClearButtonVisible(text.length() > 0);
	}


	/**
	 * @param drawableResId drawable's id to use for the clear button
	 */
	public void setClearButtonDrawableResId(int drawableResId) {
		setClearButtonDrawable(getResources().getDrawable(drawableResId));
	}

	public void setClearButtonDrawable(Drawable drawable) {
		clearDrawable = drawable;
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		// Shows the new drawable at once if the field already holds text.
		setClearButtonVisible(getText().length() > 0);
	}

	public void setOnClearClickListener(OnClearClickListener listener) {
		clearListener = listener;
	}
}
