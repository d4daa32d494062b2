/*
 * Lets an AppCompat edit text act as an iM3Form field. The base EditText supplies setError and
 * requestFocus, and this class only adds getValue.
 */
package com.selbetia.toolkit.ui.form;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class iM3FormEditText extends AppCompatEditText implements iM3Form.Item {

    public iM3FormEditText(Context context) {
        super(context);
    }

    public iM3FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public iM3FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text with surrounding whitespace removed.
     */
    @Override
    public String getValue() {
        // Because of the trim, input of only spaces reads as "" for the validators.
        return getText().toString().trim();
    }
}
