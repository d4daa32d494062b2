/*
 * A WebView that calls a registered listener on every scroll change that leaves the bottom of the
 * viewport at or past the end of the content.
 */
package com.selbetia.toolkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class iM3ScrollBottomWebView extends WebView
{
    private OnEndReachedListener endReachedListener;

    public interface OnEndReachedListener
    {
        void onEndReached();
    }

    protected iM3ScrollBottomWebView()
    {
        super(null);
    }

    public iM3ScrollBottomWebView(Context context)
    {
        super(context);
    }

    public iM3ScrollBottomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public iM3ScrollBottomWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEndReachedListener(OnEndReachedListener listener)
    {
        this.endReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);

        //  Content height converted to pixels
        float webViewContentHeight =
            (float) getContentHeight() * getResources().getDisplayMetrics().density;

        // Example: content height 1000 at density 2 gives 2000 px, so scrollY 1500 plus a height
        // of 500 fires, and every later scroll at the end fires again.
        if (getScrollY() + getHeight() >= webViewContentHeight) {
            // With no listener set, reaching the end does nothing.
            if (endReachedListener != null) endReachedListener.onEndReached();
        }
    }
}
