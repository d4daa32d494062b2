package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.toolkit.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A vertical keypad with digits 1 to 9 in three rows of three, then a row holding 0 and two
 * optional side buttons. Entry works like a till: each digit shifts the value one place left, and
 * the last digit lands in the lowest decimal place.
 */
public class iM3Keypad extends LinearLayout {
    /**
     * Implement this interface to listen for keypad {@code value} changes.
     */
    public interface KeypadListener {
        void onLeftButtonClick(iM3Keypad keyboard);

        /**
         * Called when the value changed. Any event of keypad updating the value will trigger this, so all listeners
         * should expect this method to be called on every button press.
         *
         * @param keypad     This keypad instance.
         * @param value      This keypad's new value.
         * @param keyPresses The raw key presses that created this value, represented as an unformatted string, with any
         *                   decimal points removed (a string of digits).
         */
        void onValueChanged(iM3Keypad keypad, BigDecimal value, String keyPresses);

        void onRightButtonClick(iM3Keypad keyboard);
    }

    /**
     * Only digits, with no decimal point or sign. It is empty after clear() and before any press.
     */
    private String keyPresses = "";

    iM3Button[] numericButtons;
    iM3Button leftButton, rightButton;
    ImageButton leftImageButton, rightImageButton;

    KeypadListener listener;

    /**
     * After every updateValue() or setDecimalPlaces(), its scale equals decimalPlaces. For
     * example, with 2 places, zero is held as 0.00.
     */
    private BigDecimal value = new BigDecimal(0);
    /**
     * Null means no limit. A value above this is dropped whole rather than clamped.
     */
    private BigDecimal maximumValue;
    private int decimalPlaces = 0;

    /**
     * Use these so we save a little time when converting the current value to a string.
     */
    private NumberFormat numberFormat;
    private TextView outputView;
    private int outputViewId;
    private String zeroPlaceholder, outputFormat;
    private boolean showCommas = true;

    private boolean enabled = true;
    private boolean numericButtonsEnabled = true;

    public iM3Keypad(Context context) {
        super(context);
        init(context, null);
    }

    public iM3Keypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public iM3Keypad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        boolean invertNumbers = false;
        int buttonSpacing = 0;
        TypedArray a = null;

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.keypad, this, true);

        if (attrs != null) {
            // keypadStyle supplies defaults that the layout attributes override. When attrs is
            // null, `a` stays null, so every styled step below is skipped for keypads created in
            // code.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.iM3Keypad, R.attr.keypadStyle, 0);
            invertNumbers = a.getBoolean(R.styleable.iM3Keypad_invertNumbers, false);
            buttonSpacing = a.getDimensionPixelOffset(R.styleable.iM3Keypad_buttonSpacing, 0);
        }

        // With the rows in this order, digits 1 to 3 go into the first layout row.
        LinearLayout[] rows = {
                (LinearLayout) findViewById(R.id.keypad_row_1),
                (LinearLayout) findViewById(R.id.keypad_row_2),
                (LinearLayout) findViewById(R.id.keypad_row_3)
        };

        // swap the first and last rows when the numbers are inverted...
        if (invertNumbers) {
            // After the swap, digits 1 to 3 fill the last layout row and 7 to 9 fill the first.
            LinearLayout first = rows[0];
            rows[0] = rows[2];
            rows[2] = first;
        }

        // Index i holds the button for digit i. The loop below fills 1 to 9, and 0 comes from the
        // layout.
        numericButtons = new iM3Button[10];

        for (int row = 0; row < rows.length; row++) {
            // buttons 1-9, three per row
            for (int i = 1; i <= 3; i++) {
                iM3Button key = new iM3Button(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

                params.weight = 1;
                // The spacing goes only between buttons, so the third button sits flush with the
                // row edge.
                if (i != 3) {
                    // don't add to the final button
                    params.rightMargin = buttonSpacing;
                }

                key.setLayoutParams(params);
                key.setGravity(Gravity.CENTER);
                rows[row].addView(key);

                // (row * 3) + i maps to digits 1 to 9. For example, row 1 and i 2 give index 5.
                numericButtons[(row * 3) + i] = key;
            }

            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) rows[row].getLayoutParams();

            // Every grid row gets the spacing below it, so the gap between rows matches the gap
            // between buttons.
            rowParams.bottomMargin = buttonSpacing;
            rows[row].setLayoutParams(rowParams);
        }

        // the zero button comes from the inflated layout
        numericButtons[0] = (iM3Button) findViewById(R.id.keypad_btn_0);

        LinearLayout.LayoutParams zeroParams =
                ((LinearLayout.LayoutParams) numericButtons[0].getLayoutParams());
        // The zero button and the left buttons take the right margin and the right buttons take
        // none, matching the last button of each digit row.
        zeroParams.rightMargin = buttonSpacing;
        numericButtons[0].setLayoutParams(zeroParams);

        leftButton = (iM3Button) findViewById(R.id.keypad_btn_left);
        leftImageButton = (ImageButton) findViewById(R.id.keypad_img_btn_left);

        rightButton = (iM3Button) findViewById(R.id.keypad_btn_right);
        rightImageButton = (ImageButton) findViewById(R.id.keypad_img_btn_right);

        LinearLayout.LayoutParams leftButtonParams =
                ((LinearLayout.LayoutParams) leftButton.getLayoutParams());
        leftButtonParams.rightMargin = buttonSpacing;
        leftButton.setLayoutParams(leftButtonParams);

        LinearLayout.LayoutParams leftImageButtonParams =
                ((LinearLayout.LayoutParams) leftImageButton.getLayoutParams());
        leftImageButtonParams.rightMargin = buttonSpacing;
        leftImageButton.setLayoutParams(leftImageButtonParams);

        // The anonymous listener below uses this to reach the keypad's fields.
        final iM3Keypad keypad = this;

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((view == keypad.leftButton) || (view == keypad.leftImageButton)) {
                    if (keypad.listener != null) {
                        keypad.listener.onLeftButtonClick(keypad);
                    }
                } else if ((view == keypad.rightButton) || (view == keypad.rightImageButton)) {
                    if (keypad.listener != null) {
                        keypad.listener.onRightButtonClick(keypad);
                    }
                } else {
                    // A digit is found by its index in numericButtons, because the index equals
                    // the digit.
                    int value = 0;

                    for (int i = 0; i < keypad.numericButtons.length; i++) {
                        if (view == keypad.numericButtons[i]) {
                            value = i;

                            break;
                        }
                    }

                    keypad.pressDigit(value);
                }
            }
        };

        int buttonTextStyle = 0;

        if (a != null) {
            buttonTextStyle = a.getResourceId(R.styleable.iM3Keypad_buttonTextStyle, 0);
        }

        for (int i = 0; i < numericButtons.length; i++) {
            iM3Button numericButton = numericButtons[i];

            if (buttonTextStyle != 0) {
                numericButton.setTextAppearance(context, buttonTextStyle);
            }

            if ((a != null) && a.hasValue(R.styleable.iM3Keypad_buttonBackground)) {
                numericButton.setBackgroundResource(a.getResourceId(R.styleable.iM3Keypad_buttonBackground, 0));
            }

            numericButton.setText(String.valueOf(i));
            numericButton.setOnClickListener(listener);
        }

        if (a != null) {
            int leftTextStyle = 0;

            // This holds a styleable index, not a resource id. The getResourceId() call below
            // resolves it. A side-specific attribute wins over the shared buttonTextStyle.
            if (a.hasValue(R.styleable.iM3Keypad_leftButtonTextStyle)) {
                leftTextStyle = R.styleable.iM3Keypad_leftButtonTextStyle;
            } else if (a.hasValue(R.styleable.iM3Keypad_buttonTextStyle)) {
                leftTextStyle = R.styleable.iM3Keypad_buttonTextStyle;
            }

            if (leftTextStyle != 0) {
                leftButton.setTextAppearance(context, a.getResourceId(leftTextStyle, 0));
            }

            if (a.hasValue(R.styleable.iM3Keypad_leftButtonImageTint)) {
                leftImageButton.setColorFilter(a.getColor(R.styleable.iM3Keypad_leftButtonImageTint, 0));
            }

            int leftBackgroundStyle = 0;

            // The text button and the image button share the chosen background, so switching
            // between text and image keeps the look.
            if (a.hasValue(
                    R.styleable.iM3Keypad_leftButtonBackground)) {
                leftBackgroundStyle = R.styleable.iM3Keypad_leftButtonBackground;
            } else if (a.hasValue(R.styleable.iM3Keypad_buttonBackground)) {
                leftBackgroundStyle = R.styleable.iM3Keypad_buttonBackground;
            }

            if (leftBackgroundStyle != 0) {
                leftButton.setBackgroundResource(a.getResourceId(leftBackgroundStyle, 0));
                leftImageButton.setBackgroundResource(a.getResourceId(leftBackgroundStyle, 0));
            }

            // Both side buttons are enabled when the attribute is absent.
            setLeftButtonEnabled(a.getBoolean(R.styleable.iM3Keypad_leftButtonEnabled, true));

            int rightTextStyle = 0;

            if (a.hasValue(R.styleable.iM3Keypad_rightButtonTextStyle)) {
                rightTextStyle = R.styleable.iM3Keypad_rightButtonTextStyle;
            } else if (a.hasValue(R.styleable.iM3Keypad_buttonTextStyle)) {
                rightTextStyle = R.styleable.iM3Keypad_buttonTextStyle;
            }

            if (rightTextStyle != 0) {
                rightButton.setTextAppearance(context, a.getResourceId(rightTextStyle, 0));
            }

            if (a.hasValue(R.styleable.iM3Keypad_rightButtonImageTint)) {
                rightImageButton.setColorFilter(a.getColor(R.styleable.iM3Keypad_rightButtonImageTint, 0));
            }

            int rightBackgroundStyle = 0;

            if (a.hasValue(
                    R.styleable.iM3Keypad_rightButtonBackground)) {
                rightBackgroundStyle = R.styleable.iM3Keypad_rightButtonBackground;
            } else if (a.hasValue(R.styleable.iM3Keypad_buttonBackground)) {
                rightBackgroundStyle = R.styleable.iM3Keypad_buttonBackground;
            }

            if (rightBackgroundStyle != 0) {
                rightButton.setBackgroundResource(a.getResourceId(rightBackgroundStyle, 0));
                rightImageButton.setBackgroundResource(a.getResourceId(rightBackgroundStyle, 0));
            }

            setRightButtonEnabled(a.getBoolean(R.styleable.iM3Keypad_rightButtonEnabled, true));
        }

        leftButton.setOnClickListener(listener);
        leftImageButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        rightImageButton.setOnClickListener(listener);

        // This must exist before setDecimalPlaces() and setShowCommas() below, because both change
        // it. It formats with the default locale.
        numberFormat = NumberFormat.getInstance();

        if (a != null) {
            // Only the id is kept here. The view is looked up in onAttachedToWindow(), once the
            // activity's views can be found.
            outputViewId = a.getResourceId(R.styleable.iM3Keypad_outputView, 0);
            outputFormat = a.getString(R.styleable.iM3Keypad_outputFormat);

            setDecimalPlaces(a.getInt(R.styleable.iM3Keypad_decimalPlaces, 0));

            setShowCommas(a.getBoolean(R.styleable.iM3Keypad_showCommas, true));
            setZeroPlaceholder(a.getString(R.styleable.iM3Keypad_zeroPlaceholder));

            if (a.hasValue(R.styleable.iM3Keypad_maximumValue)) {
                // The float is converted through its shortest decimal string, so whole limits such
                // as 500 and fractional limits such as 99.99 keep the written value.
                setMaximumValue(new BigDecimal(Float.toString(a.getFloat(R.styleable.iM3Keypad_maximumValue, 0f))));
            }

            // You can set both a specific string to display and an image.  This will set the button to show the string
            // instead of the image.
            String leftButtonText = a.getString(R.styleable.iM3Keypad_leftButtonText);
            int leftButtonImage = a.getResourceId(R.styleable.iM3Keypad_leftButtonImage, 0);

            // Text wins when both text and an image are given. With neither, the button is hidden.
            if (leftButtonText != null) {
                setLeftButtonText(leftButtonText);
            } else if (leftButtonImage != 0) {
                setLeftButtonImage(leftButtonImage);
            } else {
                hideLeftButton();
            }

            String rightButtonText = a.getString(R.styleable.iM3Keypad_rightButtonText);
            int rightButtonImage = a.getResourceId(R.styleable.iM3Keypad_rightButtonImage, 0);

            if (rightButtonText != null) {
                setRightButtonText(rightButtonText);
            } else if (rightButtonImage != 0) {
                setRightButtonImage(rightButtonImage);
            } else {
                hideRightButton();
            }

            // Recycled only after every attribute above has been read. `a` must not be used after
            // this.
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The id is cleared after the first lookup, so a later attach keeps any view set through
        // setOutputView().
        if (this.outputViewId != 0) {
            // The context is cast to Activity for the lookup. In edit mode the lookup is skipped.
            if (!isInEditMode()) {
                setOutputView((TextView) ((Activity) this.getContext()).findViewById(this.outputViewId));
            }

            this.outputViewId = 0;
        }

        // trigger an initial update of the view...
        updateValue(this.value, this.keyPresses);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Kept in a separate field rather than passed to super.setEnabled(). isEnabled() reports
        // this field, and the layout's own flag stays as it was.
        this.enabled = enabled;

        setNumericButtonsEnabled(enabled);
        setLeftButtonEnabled(enabled);
        setRightButtonEnabled(enabled);
    }

    public void setValue(@NonNull BigDecimal value) {
        // This throws ArithmeticException when rounding would be needed. For example, 1.25 with 1
        // decimal place throws.
        value = value.setScale(this.decimalPlaces);

        // Key presses are rebuilt from the digits, so 12.50 becomes "1250". A value above the
        // maximum is ignored.
        updateValue(value, value.toString().replaceAll("\\D", ""));
    }

    private void updateValue(BigDecimal rawValue, String keyPresses) {
        // BigDecimal.compareTo() returns -1, 0 or 1, so a value equal to the maximum is accepted.
        // On rejection, the value, key presses, display and listener all stay untouched.
        if ((this.maximumValue != null) && (rawValue.compareTo(this.maximumValue) == 1)) {
            // no change to value since it's larger than the maximum...
            return;
        }

        this.value = rawValue.setScale(this.decimalPlaces);

        if (this.outputView != null) {
            // Checked by signum, so 0, 0.0 and 0.00 all show the placeholder. The placeholder
            // takes precedence over outputFormat.
            if ((this.zeroPlaceholder != null) && (this.value.signum() == 0)) {
                this.outputView.setText(this.zeroPlaceholder);
            } else if (this.outputFormat != null) {
                // outputFormat receives the already formatted number as one string argument. For
                // example, "%s USD" with 1234.5 and 2 places gives "1,234.50 USD" under a US
                // locale.
                this.outputView.setText(String.format(Locale.getDefault(), this.outputFormat,
                        this.numberFormat.format(this.value)));
            } else {
                this.outputView.setText(this.numberFormat.format(this.value));
            }
        }

        // Stored before the listener runs, so getKeyPresses() inside the callback matches the
        // value passed to it.
        this.keyPresses = keyPresses;

        if (this.listener != null) {
            this.listener.onValueChanged(this, this.value, this.keyPresses);
        }
    }

    /**
     * Retrieves the current value for this keypad.
     *
     * @return This keypad's current {@code value}.
     */
    public BigDecimal getValue() {
        return this.value;
    }

    /**
     * Retrieves the current accumulated raw key presses (As an unformatted string of digits).
     *
     * @return The raw unformatted key presses that have been entered so far.
     */
    public String getKeyPresses() {
        return this.keyPresses;
    }

    /**
     * Enters a digit into this keypad and internally updates the {@code value}.
     *
     * @param value The digit that was pressed.
     */
    public void pressDigit(int value) {
        // With 2 places, a value of 1.23 and a press of 4: valueBD is 0.04, and 1.23 * 10 + 0.04
        // gives 12.34.
        BigDecimal valueBD = new BigDecimal(value).scaleByPowerOfTen(-this.decimalPlaces);

        // shift the current value one digit to the left and append the new digit...
        BigDecimal newValue = this.value.multiply(BigDecimal.TEN).add(valueBD);

        // If the maximum rejects the new value, the key press is not recorded either.
        updateValue(newValue, this.keyPresses + Integer.toString(value, 10));
    }

    /**
     * Backspaces one digit for this keypad.
     */
    public void backspace() {
        // With nothing entered, the key presses stay empty and a zero value stays zero, but the
        // listener is still called.
        String keyPresses = this.keyPresses;

        if (keyPresses.length() > 0) {
            keyPresses = keyPresses.substring(0, keyPresses.length() - 1);
        }

        // At 2 places, 12.34 / 10 floors to 1.23, dropping the last digit entered.
        updateValue(this.value.divide(BigDecimal.TEN, this.decimalPlaces, RoundingMode.FLOOR), keyPresses);
    }

    /**
     * Clears the value of this keypad, resetting it to 0.
     */
    public void clear() {
        // This notifies the listener like any other change.
        updateValue(BigDecimal.ZERO, "");
    }

    /**
     * Sets the maximum value allowed by this keypad (i.e. subsequent keypresses will not take the value above this
     * limit).
     *
     * @param max The maximum value.
     */
    public void setMaximumValue(@Nullable BigDecimal max) {
        // The current value is not rechecked. Only later updates are compared against the new
        // limit.
        this.maximumValue = max;
    }

    /**
     * Sets the number of digits after the decimal point.
     *
     * @param decimalPlaces The desired number of decimal places.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        // update the value with the appropriate scale...
        this.value = this.value.setScale(decimalPlaces);

        // update the number format...
        this.decimalPlaces = decimalPlaces;
        // The value was rescaled before the field changed, so an ArithmeticException from dropping
        // nonzero fraction digits leaves decimalPlaces unchanged. Setting minimum and maximum to
        // the same count means 5 prints as 5.00 at 2 places.
        this.numberFormat.setMinimumFractionDigits(this.decimalPlaces);
        this.numberFormat.setMaximumFractionDigits(this.decimalPlaces);
    }

    public void setShowCommas(boolean showCommas) {
        this.showCommas = showCommas;
        // The grouping separator follows the default locale and may not be a comma.
        this.numberFormat.setGroupingUsed(this.showCommas);
    }

    /**
     * Sets a placeholder string that the {@code outputView} will display if the {@code value} is {@code 0}.
     *
     * @param zeroPlaceholder The placeholder string to display for 0 values.
     */
    public void setZeroPlaceholder(@Nullable String zeroPlaceholder) {
        this.zeroPlaceholder = zeroPlaceholder;
    }

    /**
     * Sets the output view that this keypad will use to display its {@code value} (as a formatted string).
     *
     * @param outputView A text view used for displaying the keypad's {@code value} after it's been formatted.
     */
    public void setOutputView(@Nullable TextView outputView) {
        // The display is refreshed only on the next value update.
        this.outputView = outputView;
    }

    /**
     * Sets the keypad's optional, formatted output format display string.
     *
     * @param format A string containing {@code %s}
     */
    public void setOutputFormat(@Nullable String format) {
        this.outputFormat = format;
    }

    /**
     * Enables or disables the <b>numeric</b> buttons (0...9) for this keypad.  Note that this will NOT affect the
     * left/right aux buttons on this keypad.  To do that, call the separate {@code setLeftButtonEnabled()} or {@code
     * setRightButtonEnabled()} methods.
     *
     * @param enabled Whether the numeric buttons should be enabled or not.
     */
    public void setNumericButtonsEnabled(boolean enabled) {
        this.numericButtonsEnabled = enabled;

        for (iM3Button numericButton : this.numericButtons) {
            numericButton.setEnabled(enabled);
        }
    }

    /**
     * Sets the text for this keypad's left button.
     *
     * @param text The string to set.
     */
    public void setLeftButtonText(@Nullable String text) {
        this.leftButton.setText(text);
        this.leftButton.setVisibility(VISIBLE);
        // Only one of the text and image buttons is visible at a time.
        this.leftImageButton.setVisibility(GONE);
    }

    /**
     * Sets the text for this keypad's left button.
     *
     * @param resId The string's resource ID to set.
     */
    public void setLeftButtonText(int resId) {
        setLeftButtonText(getContext().getString(resId));
    }

    /**
     * Sets the image for this keypad's left button.
     *
     * @param resId The image's resource ID to set.
     */
    public void setLeftButtonImage(int resId) {
        this.leftImageButton.setImageResource(resId);
        this.leftImageButton.setVisibility(VISIBLE);
        this.leftButton.setVisibility(GONE);
    }

    /**
     * Sets the image for this keypad's left button.
     *
     * @param drawable The image's drawable to set.
     */
    public void setLeftButtonImage(@Nullable Drawable drawable) {
        this.leftImageButton.setImageDrawable(drawable);
        this.leftImageButton.setVisibility(VISIBLE);
        this.leftButton.setVisibility(GONE);
    }

    /**
     * Hides the left button for this keypad.
     */
    public void hideLeftButton() {
        // INVISIBLE keeps the button's space in its row, so the remaining buttons keep their
        // widths.
        this.leftButton.setVisibility(INVISIBLE);
        this.leftImageButton.setVisibility(GONE);
    }

    /**
     * Enables or disables the left button on this keypad.
     *
     * @param enabled Whether the left button should be enabled or not.
     */
    public void setLeftButtonEnabled(boolean enabled) {
        this.leftButton.setEnabled(enabled);
        this.leftImageButton.setEnabled(enabled);
    }

    /**
     * Sets the text for this keypad's right button.
     *
     * @param text The string to set.
     */
    public void setRightButtonText(@Nullable String text) {
        this.rightButton.setText(text);
        this.rightButton.setVisibility(VISIBLE);
        this.rightImageButton.setVisibility(GONE);
    }

    /**
     * Sets the text for this keypad's right button.
     *
     * @param resId The string's resource ID to set.
     */
    public void setRightButtonText(int resId) {
        setRightButtonText(getContext().getString(resId));
    }

    /**
     * Sets the image for this keypad's right button.
     *
     * @param resId The image's resource ID to set.
     */
    public void setRightButtonImage(int resId) {
        this.rightImageButton.setImageResource(resId);
        this.rightImageButton.setVisibility(VISIBLE);
        this.rightButton.setVisibility(GONE);
    }

    /**
     * Sets the image for this keypad's right button.
     *
     * @param drawable The image's drawable to set.
     */
    public void setRightButtonImage(@Nullable Drawable drawable) {
        this.rightImageButton.setImageDrawable(drawable);
        this.rightImageButton.setVisibility(VISIBLE);
        this.rightButton.setVisibility(GONE);
    }

    /**
     * Hides the Right button for this keypad.
     */
    public void hideRightButton() {
        this.rightButton.setVisibility(INVISIBLE);
        this.rightImageButton.setVisibility(GONE);
    }

    /**
     * Enables or disables the right button on this keypad.
     *
     * @param enabled Whether the right button should be enabled or not.
     */
    public void setRightButtonEnabled(boolean enabled) {
        this.rightButton.setEnabled(enabled);
        this.rightImageButton.setEnabled(enabled);
    }

    /**
     * Sets a listener for value changes to this keypad.
     *
     * @param listener The listener to set.
     */
    public void setKeypadListener(@Nullable KeypadListener listener) {
        this.listener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState state = new SavedState(superState);

        // Saved as a string, and new BigDecimal(String) parses BigDecimal.toString() output back
        // exactly.
        state.value = getValue().toString();
        state.keyPresses = getKeyPresses();

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState() above.
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        // The restore goes through updateValue(), so the maximum applies and the listener is
        // notified.
        updateValue(new BigDecimal(savedState.value), savedState.keyPresses);
    }

    /**
     * Write order and read order must match: value, then keyPresses.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Parcelable requires this static CREATOR to rebuild the state.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        String value, keyPresses;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            this.value = in.readString();
            this.keyPresses = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(this.value);
            dest.writeString(this.keyPresses);
        }
    }
}
