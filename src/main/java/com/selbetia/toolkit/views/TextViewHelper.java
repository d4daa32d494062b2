package com.selbetia.toolkit.views;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.selbetia.toolkit.R;
import com.selbetia.toolkit.ui.iM3FontCache;

/**
 * The font and compound-drawable tint work shared by iM3TextView and iM3Button.
 */
final class TextViewHelper
{
    private TextViewHelper()
    {
    }

    /**
     * Applies the font (an assets path, skipped in edit mode) and the drawable tint of the
     * iM3TextView styleable, when given.
     */
    static void applyStyledAttributes(iM3TextViewExtension view, TypedArray a)
    {
        String font = a.getString(R.styleable.iM3TextView_font);
        if (font != null && !view.isInEditMode()) {
            applyFont(view, font);
        }

        ColorStateList tint = a.getColorStateList(R.styleable.iM3TextView_drawableTint);
        if (tint != null) {
            view.setDrawableTint(tint);
        }
    }

    static void applyFont(iM3TextViewExtension view, String path)
    {
        view.setTypeface(iM3FontCache.getTypeface(view.getContext(), path));
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Tints each non-null drawable in place with the tint's colour for the drawable's current
     * state, so calling this again after a state change updates the colour. A null tint leaves
     * the drawables as they are.
     */
    static Drawable[] tintDrawables(iM3TextViewExtension view, ColorStateList tint, Drawable[] drawables)
    {
        if (tint == null) return drawables;

        Drawable[] result = new Drawable[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                result[i] = drawables[i].mutate();
                result[i].setColorFilter(tint.getColorForState(result[i].getState(), tint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
            }
        }
        return result;
    }

    /**
     * Loads the drawables (0 gives null) and tints them as {@link #tintDrawables} does.
     */
    static Drawable[] tintDrawableResources(iM3TextViewExtension view, ColorStateList tint, int[] resIds)
    {
        Drawable[] drawables = new Drawable[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            if (resIds[i] != 0) {
                drawables[i] = ContextCompat.getDrawable(view.getContext(), resIds[i]);
            }
        }
        return tintDrawables(view, tint, drawables);
    }
}
