package com.selbetia.toolkit.ui;

import android.os.Handler;
import android.view.View;

/**
 * Puts the cursor at the end when the currency field gains focus.
 */
class iM3CurrencyFocusListener implements View.OnFocusChangeListener
{
    iM3CurrencyTextWatcher owner;

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            // Move the cursor to the end after the focus change has been handled
            Handler handler = new Handler();
            // Posted so it runs after the framework's own focus handling, which would otherwise
            // reset the selection.
            handler.post(new Runnable()
            {
                public void run()
                {
                    owner.editText.setSelection(owner.editText.getText().length());
                }
            });
        }
    }
}
