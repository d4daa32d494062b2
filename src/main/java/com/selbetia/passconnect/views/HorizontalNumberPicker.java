/*
 * A horizontal picker that shows an integer between two buttons. Clicks step the value within 1 to
 * 100, and every change, made by a click or by setValue, redraws the number, toggles the buttons
 * at the limits and notifies the listener.
 */
package com.selbetia.passconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smoothiefactory.passconnect.R;

public class HorizontalNumberPicker extends LinearLayout implements View.OnClickListener
{
    /**
     * The 1 to 100 range is kept only by increment and decrement, because setValue accepts any
     * int.
     */
    private int value = 1;
    private TextView valueView;
    private OnValueChangedListener valueChangedListener = null;

    public interface OnValueChangedListener
    {
        void onValueChanged(int value);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.horizontal_number_picker, this);

        valueView = (TextView) findViewById(R.id.value);

        findViewById(R.id.btn_decrement).setOnClickListener(this);
        findViewById(R.id.btn_increment).setOnClickListener(this);

        // Renders the starting 1 and disables decrement; the listener is still null here, so
        // nothing is notified.
        setValue(value);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.btn_decrement)
        {
            decrement();
        }
        else if(v.getId() == R.id.btn_increment)
        {
            increment();
        }
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        // No clamping: setValue(150) shows 150 with increment disabled, and the first decrement
        // steps it to 149.
        this.value = value;
        valueView.setText(String.valueOf(value));
        updateButtons(this.value);
    }

    private void increment()
    {
        // At 100 the value stays put, but setValue still runs, so the listener hears the unchanged
        // value again.
        value = (value < 100 ? value + 1 : value);

        setValue(value);
    }

    private void decrement()
    {
        value = (value > 1 ? value - 1 : value);

        setValue(value);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener)
    {
        valueChangedListener = listener;
    }

    private void updateButtons(int value)
    {
        findViewById(R.id.btn_increment).setEnabled(value < 100);
        findViewById(R.id.btn_decrement).setEnabled(value > 1);

        // The listener fires on every setValue call, including calls made in code, not only on
        // user clicks.
        if (valueChangedListener != null)
        {
            valueChangedListener.onValueChanged(value);
        }
    }
}
