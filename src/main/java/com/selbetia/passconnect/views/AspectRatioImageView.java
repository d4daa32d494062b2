/*
 * Sizes an image view so one side follows the layout and the other follows the drawable's
 * intrinsic proportions. The mode is read once from XML attributes at construction, and onMeasure
 * uses it to pick which measure spec drives the size. Without a usable drawable, or in the layout
 * editor, normal ImageView measuring applies.
 */
package com.selbetia.passconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.passconnect.library.R;

public class AspectRatioImageView extends ImageView
{
    /**
     * Mode 0 keeps the width and derives the height; any other value keeps the height and derives
     * the width.
     */
    private int aspectRatioMode = 0;

    public AspectRatioImageView(Context context)
    {
        super(context);
        applyAttributes(null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);

            // Index 0 is the first attribute in the styleable; with no value it stays in
            // width-driven mode.
            aspectRatioMode = a.getInt(0, 0);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both intrinsic sizes must be positive, because each one is a divisor below; a drawable
        // reporting -1 or 0 falls back to default measuring.
        if (!isInEditMode() && getDrawable() != null &&
                getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0)
        {
            int width;
            int height;

            if (aspectRatioMode == 0)
            {
                width = MeasureSpec.getSize(widthMeasureSpec);
                // Integer math truncates: a width of 300 with a 200x100 drawable gives 300*100/200
                // = 150.
                height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();

                ViewGroup.LayoutParams params = getLayoutParams();

                // Only a fixed pixel height caps the result; match_parent and wrap_content are
                // negative constants and are ignored here.
                if (params.height > 0)
                {
                    height = Math.min(height, params.height);
                }
            }
            else
            {
                height = MeasureSpec.getSize(heightMeasureSpec);
                // The spec's mode is ignored, so an AT_MOST or UNSPECIFIED height is used as if
                // exact.
                width = height * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
            }

            setMeasuredDimension(width, height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
