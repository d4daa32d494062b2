/*
 * A linear layout used as a direct child of a sliding-up panel, so a touch that starts while the
 * panel is expanded collapses it instead of reaching the content. Any other touch is intercepted
 * or not by the usual LinearLayout rules.
 */
package com.selbetia.passconnect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPaneLinearLayout extends LinearLayout
{
  public SlidingPaneLinearLayout(Context context)
  {
    super(context);
  }

  public SlidingPaneLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SlidingPaneLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public SlidingPaneLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    boolean handled;
    // The parent must be a SlidingUpPanelLayout, or the cast throws on the first touch.
    SlidingUpPanelLayout svl = ((SlidingUpPanelLayout) getParent());

    // A touch down on an expanded panel collapses it and consumes the event
    if (ev.getAction() == MotionEvent.ACTION_DOWN && svl.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
    {
      svl.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

      // Returning true on the down event keeps the touch from the children, and the rest of that
      // gesture goes to this layout's own onTouchEvent.
      handled = true;
    }
    else
    {
      handled = super.onInterceptTouchEvent(ev);
    }

    return handled;
  }
}
