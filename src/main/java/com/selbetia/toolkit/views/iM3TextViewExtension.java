/*
 * Lists the View and TextView methods an implementing text view must expose, plus setDrawableTint,
 * as the extension's shared contract.
 */
package com.selbetia.toolkit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;

public interface iM3TextViewExtension
{
    Context getContext();

    boolean isInEditMode();        // From View

    void setTypeface(Typeface typeface);

    int getPaintFlags();
    void setPaintFlags(int flags); // From TextView

    // Contract for this extension
    void setDrawableTint(ColorStateList tint);
}
