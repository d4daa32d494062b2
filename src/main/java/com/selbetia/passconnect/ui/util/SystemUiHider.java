package com.selbetia.passconnect.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the status bar and navigation/system bar.
 *
 * @see android.view.View#setSystemUiVisibility(int)
 * @see android.view.WindowManager.LayoutParams#FLAG_FULLSCREEN
 */
public abstract class SystemUiHider
{
    /**
     * The activity associated with this UI hider object.
     */
    protected Activity activity;

    /**
     * The view on which {@link View#setSystemUiVisibility(int)} is called.
     */
    protected View view;

    /**
     * The current visibility callback.
     */
    protected OnVisibilityChangeListener visibilityListener = noOpListener;

    /**
     * Told true when the system UI becomes visible and false when it is hidden.
     */
    public interface OnVisibilityChangeListener
    {
        public void onVisibilityChanged(boolean visible);
    }

    private static OnVisibilityChangeListener noOpListener = new OnVisibilityChangeListener()
    {
        @Override
        public void onVisibilityChanged(boolean visible) { }
    };
}
