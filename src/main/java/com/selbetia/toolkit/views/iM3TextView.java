/*
 * A TextView that applies its library styled attributes through TextViewHelper, both on inflation
 * and in setTextAppearance. It keeps a tint for its compound drawables. Every compound-drawable
 * setter runs its four drawables, in the order left/start, top, right/end, bottom, through
 * TextViewHelper with the current tint before handing them to TextView. drawableStateChanged
 * reapplies a stateful tint. Implementing iM3TextViewExtension exposes the view methods and the
 * tint contract that the extension interface lists.
 */
package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbetia.toolkit.R;

@SuppressWarnings("ConstantConditions,unused")
public class iM3TextView extends TextView implements iM3TextViewExtension
{
    /**
     * Null until one of the setDrawableTint methods is called; it is passed to the helper as it
     * stands.
     */
    private ColorStateList tint;

    public iM3TextView(Context context)
    {
        super(context);
        // With null attrs, applyAttributes does nothing, so a view built in code gets no styled
        // attributes.
        applyAttributes(context, null);
    }

    public iM3TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public iM3TextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null) {
            // Using textViewStyle as the default style attribute lets the theme's text view style
            // supply defaults for these attributes.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.iM3TextView, android.R.attr.textViewStyle, 0);

            // Apply the styled iM3TextView attributes
            TextViewHelper.applyStyledAttributes(iM3TextView.this, a);

            // The TypedArray must not be touched after recycle, so this comes only after the
            // helper has finished reading it.
            a.recycle();
        }
    }

    public void setFont(int resourceId)
    {
        // The resource id is resolved to its string, then goes down the same path as
        // setFont(String).
        TextViewHelper.applyFont(iM3TextView.this, getContext().getString(resourceId));
    }

    public void setFont(String key)
    {
        TextViewHelper.applyFont(iM3TextView.this, key);
    }

    public void setDrawableTint(int color)
    {
        // A single-color list is not stateful, so drawableStateChanged will not reapply this tint
        // on state changes.
        tint = ColorStateList.valueOf(color);

        Drawable[] drawables = TextViewHelper.tintDrawables(
            iM3TextView.this,
            tint,
            getCompoundDrawables()
        );
        // Calls super directly so this class's own override does not tint the same drawables a
        // second time.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setDrawableTint(ColorStateList tint)
    {
        this.tint = tint;

        Drawable[] drawables = TextViewHelper.tintDrawables(
            iM3TextView.this,
            this.tint,
            getCompoundDrawables()
        );
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setTextAppearance(@NonNull Context context, int resId)
    {
        // super runs first so the standard appearance applies, and then the library attributes
        // from the same style resource are layered on top.
        super.setTextAppearance(context, resId);
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.iM3TextView);

        TextViewHelper.applyStyledAttributes(iM3TextView.this, a);

        a.recycle();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        // Drawables set from outside pick up the stored tint, so a tint set earlier also covers
        // drawables added later.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, this.tint, new Drawable[] { left, top, right, bottom });
        left = drawables[0];
        top = drawables[1];
        right = drawables[2];
        bottom = drawables[3];

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, this.tint, new Drawable[] { left, top, right, bottom });
        left = drawables[0];
        top = drawables[1];
        right = drawables[2];
        bottom = drawables[3];

        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom)
    {
        // The helper turns the resource ids into drawables, so the Drawable overload of super is
        // called instead of the int one.
        Drawable[] drawables = TextViewHelper.tintDrawableResources(this, this.tint, new int[] { left, top, right, bottom });

        super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(17)
    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom)
    {
        // Start and end take slots 0 and 2, matching left and right in the non-relative setters.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, this.tint, new Drawable[] { start, top, end, bottom });
        start = drawables[0];
        top = drawables[1];
        end = drawables[2];
        bottom = drawables[3];

        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    @TargetApi(17)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, this.tint, new Drawable[] { start, top, end, bottom });
        start = drawables[0];
        top = drawables[1];
        end = drawables[2];
        bottom = drawables[3];

        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    @TargetApi(17)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawableResources(this, this.tint, new int[] { start, top, end, bottom });

        super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        // Only a stateful tint needs updating on a state change; the returned array is discarded,
        // and no drawables are set again.
        if (tint != null && tint.isStateful()) {
            TextViewHelper.tintDrawables(this, this.tint, getCompoundDrawables());
        }
    }
}
