/*
 * Android Button that applies custom font and tint attributes from XML, themes and text
 * appearances, and tints its compound drawables with a stored ColorStateList. Each constructor and
 * setTextAppearance hands a TypedArray over the R.styleable.iM3TextView attributes to
 * TextViewHelper.applyStyledAttributes. Setting a tint stores tintList, and every
 * compound-drawable setter then passes its drawables through TextViewHelper before handing them to
 * Button. The stored list is shared state: it stays in force for later drawable calls and is
 * reapplied on state changes when it is stateful.
 */
package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Button;

import com.selbetia.toolkit.R;

/** Button that supports custom fonts and compound drawable tinting via custom attributes. */

public class iM3Button extends Button implements iM3TextViewExtension
{
    /**
     * Last tint passed to setDrawableTint; null until one is set, and read by every
     * compound-drawable override and by drawableStateChanged.
     */
    private ColorStateList tintList;

    public iM3Button(Context context)
    {
        super(context);
        // With no AttributeSet, applyAttributes skips the styled-attribute step entirely, so theme
        // defaults for the custom attributes are not read on this path.
        applyAttributes(context, null);
    }

    public iM3Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Delegates to the two-argument overload, which supplies android.R.attr.buttonStyle as the
        // default style attribute.
        applyAttributes(context, attrs);
    }

    public iM3Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Uses the caller's defStyle instead of buttonStyle, so custom attributes fall back to
        // that style.
        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        applyAttributes(context, attrs, android.R.attr.buttonStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        if(attrs != null)
        {
            // defStyle (android.R.attr.buttonStyle unless one is given) is the default style, so
            // themed button values also feed into the custom attributes.
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs , R.styleable.iM3TextView, defStyle, 0);
            TextViewHelper.applyStyledAttributes(this, styledAttrs);
            // TypedArray is a pooled resource and must be recycled once TextViewHelper has read
            // it; it is not used after this point.
            styledAttrs.recycle();
        }
    }

        /**
         * This will set a custom font to this Button using a String Resource
         * @param res - string resource id for font
         */
        public void setFont(int res)
        {
            // Resolves the string resource to a font path and reuses the same helper as the String
            // overload.
            TextViewHelper.applyFont(this, getContext().getString(res));
        }


        /**
         * Set a font directly to this Button
         * @param path - path to the custom font
         */
        public void setFont(final String path)
        {
            TextViewHelper.applyFont(this, path);
        }

    /////////////////////////////
    // Tint Methods
    /////////////////////////////

    public void setDrawableTint(int color)
    {
        // Wraps a single color as a stateless list, so drawableStateChanged never needs to reapply
        // it.
        tintList = ColorStateList.valueOf(color);
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, getCompoundDrawables());
        // Goes to super directly so the already-tinted drawables are not tinted a second time by
        // this class's own setCompoundDrawables override.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setDrawableTint(ColorStateList list)
    {
        // The list is kept so drawables set later are tinted too, and stateful lists are reapplied
        // on press or focus changes.
        tintList = list;
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, getCompoundDrawables());
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /////////////////////////////
    // Set Text Appearance
    /////////////////////////////

    @Override
    public void setTextAppearance(@NonNull Context context, int resId) {
        // Button applies the standard text appearance first; the same style resource is then read
        // a second time for the custom attributes it may hold.
        super.setTextAppearance(context, resId);

        TypedArray styledAttrs = context.obtainStyledAttributes(resId, R.styleable.iM3TextView);
        TextViewHelper.applyStyledAttributes(this, styledAttrs);
        styledAttrs.recycle();
    }



    //////////////////////////////////////////
    // Calls to set Top, Bottom, etc. drawables must go through TextViewHelper for tinting
    //////////////////////////////////////////

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // tintList may still be null here; it is handed to the helper as is, and the returned
        // array is indexed in left, top, right, bottom order.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, new Drawable[]{left, top, right, bottom});
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, new Drawable[]{left, top, right, bottom});
        super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // Resource ids are resolved and tinted by the helper, then passed to the Drawable overload
        // of super, not the int overload.
        Drawable[] drawables = TextViewHelper.tintDrawableResources(this, tintList, new int[]{left, top, right, bottom});
        super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Relative setters keep start and end in the slots where left and right sit, so the same
        // four-element helper call serves both forms.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, new Drawable[]{start, top, end, bottom});
        super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, tintList, new Drawable[]{start, top, end, bottom});
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // Same as the int overload above, but for start and end instead of left and right.
        Drawable[] drawables = TextViewHelper.tintDrawableResources(this, tintList, new int[]{start, top, end, bottom});
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }


    /////////////////////////////////
    // Collect state so color is updated
    /////////////////////////////////

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only a stateful list yields different colors for different drawable states, so a
        // single-color tint skips this work on each state change.
        if(tintList != null && tintList.isStateful())
        {
            TextViewHelper.tintDrawables(this, tintList, getCompoundDrawables());
        }
    }
}
