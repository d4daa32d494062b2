package com.selbetia.passconnect.ui;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a monospace font only while a password field holds text; empty fields and other
 * fields use the default font, so the hint keeps its normal face.
 */
public class LoginFontTextWatcher implements TextWatcher {
    private final EditText editText;
    private final boolean passwordMode;

    public LoginFontTextWatcher(EditText editText) {
        this.editText = editText;
        // Checks only the visible-password variation bit; any nonzero overlap counts.
        this.passwordMode = (this.editText.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) > 0;

        // Applied once up front so prefilled text gets the right font before any edit.
        updateTypeface();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateTypeface();
    }

    private void updateTypeface() {
        if (editText.length() == 0) {
            editText.setTypeface(Typeface.DEFAULT);
        } else if (passwordMode) {
            editText.setTypeface(Typeface.MONOSPACE);
        }
        else {
            editText.setTypeface(Typeface.DEFAULT);
        }
    }
}
