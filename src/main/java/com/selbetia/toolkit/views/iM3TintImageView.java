/*
 * An ImageView whose tint is a ColorStateList, read from the optional XML tint attribute or set in
 * code. On each drawable state change it picks the color for the current state and sets it as the
 * color filter. setColorFilter(ColorStateList) replaces the tint and applies it at once.
 */
package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbetia.toolkit.R;

/**
 * Provides the ability to tint an image view.
 */
public class iM3TintImageView extends ImageView
{
    private ColorStateList tint;

    public iM3TintImageView(Context context)
    {
        // No attributes are read here, so tint stays null and no filter is set until
        // setColorFilter(ColorStateList) is called.
        super(context);
    }

    public iM3TintImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs, 0, 0);
    }

    public iM3TintImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle, defStyle);
    }

    @TargetApi(21)
    public iM3TintImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // Custom attributes cannot be loaded in an edit-mode, so skip on design view.
        if ((attrs == null) || isInEditMode()) return;

        TypedArray a = getContext().obtainStyledAttributes(
            attrs,
            R.styleable.iM3TintImageView,
            defStyleAttr,
            defStyleRes
        );

        // Null when the attribute is absent, and then drawableStateChanged leaves the filter
        // alone.
        tint = a.getColorStateList(R.styleable.iM3TintImageView_tint);

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // With no tint, any filter already set stays in place.
        if (tint != null) applyTint();
    }

    private void applyTint() {
        @SuppressWarnings("deprecation")
        int tintColor = tint.getColorForState(getDrawableState(), 0);
        // ImageView's int overload applies the color in SRC_ATOP mode, keeping the image's shape
        // while replacing its color.
        setColorFilter(tintColor);
    }

    public void setColorFilter(ColorStateList tint) {
        // tint must be non-null, since its color is read on the next line.
        this.tint = tint;
        @SuppressWarnings("deprecation")
        int tintColor = tint.getColorForState(getDrawableState(), 0);
        // Calls the int overload on super, bypassing drawableStateChanged, so the new tint shows
        // without waiting for a state change.
        super.setColorFilter(tintColor);
    }
}
