/*
 * A form spinner that can take focus and, after each selection, moves focus to the view named as
 * its next-focus target. It registers itself as the underlying item-selected listener, and the
 * listener a caller sets is stored separately and called after the focus move. Focus goes to the
 * next-down id when one is set, otherwise the next-forward id, searched from the root view.
 */
package com.selbetia.passconnect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.selbetia.toolkit.ui.form.iM3SimpleFormSpinner;

public class FocusableFormSpinner extends iM3SimpleFormSpinner implements AdapterView.OnItemSelectedListener
{
    /**
     * Holds the caller's listener; the spinner itself is always the one registered with the base
     * class.
     */
    private AdapterView.OnItemSelectedListener userItemSelectedListener;

    public FocusableFormSpinner(Context context)
    {
        super(context);
        initFocus();
    }

    public FocusableFormSpinner(Context context, int mode)
    {
        super(context, mode);
        initFocus();
    }

    public FocusableFormSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFocus();
    }

    public FocusableFormSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initFocus();
    }

    public FocusableFormSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode)
    {
        super(context, attrs, defStyleAttr, mode);
        initFocus();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusableFormSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode)
    {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        initFocus();
    }

    private void initFocus()
    {
        setFocusable(true);
        // Focusable in touch mode so requestFocus from a neighbouring field can land on the
        // spinner during touch input.
        setFocusableInTouchMode(true);
        // This goes to super on purpose: through the override it would only be stored as the user
        // listener and never receive events.
        super.setOnItemSelectedListener(this);
    }

    @Override
    public void setOnItemSelectedListener(@Nullable AdapterView.OnItemSelectedListener listener)
    {
        // Only stores the listener; passing null removes it, while the spinner's own handling
        // keeps running.
        userItemSelectedListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Focus moves before the caller's callback runs, so a caller that changes focus itself has
        // the last word.
        moveFocusToNext();

        if (userItemSelectedListener != null)
        {
            userItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        if (userItemSelectedListener != null)
        {
            userItemSelectedListener.onNothingSelected(parent);
        }
    }

    private void moveFocusToNext()
    {
        View nextFocusView = findNextFocusView();

        if (nextFocusView != null)
        {
            nextFocusView.requestFocus();
        }
    }

    /**
     * Returns null when neither next-focus id is set or when no view with that id exists in the
     * hierarchy.
     */
    private View findNextFocusView()
    {
        View view = null;

        // Down id takes precedence over forward id; lookup is in the whole view hierarchy.
        if (this.getNextFocusDownId() != NO_ID)
        {
            // The search starts at the root view, so the target does not have to be inside this
            // spinner's parent.
            view = getRootView().findViewById(this.getNextFocusDownId());
        }
        else if (this.getNextFocusForwardId() != NO_ID)
        {
            view = getRootView().findViewById(this.getNextFocusForwardId());
        }

        return view;
    }

}
