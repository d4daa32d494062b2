package com.selbetia.toolkit.ui.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A Spinner usable as a form field. Its value is the selected item's text; a null item, like the
 * hint row an adapter may put first, gives null.
 */
public class iM3SimpleFormSpinner extends Spinner implements iM3Form.Item {

    public iM3SimpleFormSpinner(Context context) {
        super(context);
    }

    public iM3SimpleFormSpinner(Context context, int mode) {
        super(context, mode);
    }

    public iM3SimpleFormSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public iM3SimpleFormSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public iM3SimpleFormSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public iM3SimpleFormSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    @Override
    public String getValue() {
        Object item = getSelectedItem();
        return item == null ? null : item.toString();
    }

    /**
     * Shows the error on the view of the selected row, when that view is a TextView.
     */
    @Override
    public void setError(CharSequence error) {
        View view = getSelectedView();
        if (view instanceof TextView) {
            ((TextView) view).setError(error);
        }
    }
}
