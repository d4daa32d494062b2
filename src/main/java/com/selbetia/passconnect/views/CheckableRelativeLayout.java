/*
 * A RelativeLayout that keeps its own checked flag and exposes it as the checked drawable state,
 * so selectors on the layout can react. Setting the flag pushes it down to every Checkable
 * descendant at any depth, and then refreshes the drawable state so the background redraws.
 */
package com.selbetia.passconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
  private boolean checked;

  public CheckableRelativeLayout(Context context)
  {
    super(context);
  }

  public CheckableRelativeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isChecked()
  {
    return checked;
  }

  @Override
  public void toggle()
  {
    setChecked(!checked);
  }

  @Override
  public void setChecked(boolean chk)
  {
    checked = chk;
    // The push happens on every call, even when the value has not changed, so descendants are
    // brought back in line with this layout.
    setChildrenChecked(this, chk);
    refreshDrawableState();
  }

  private static final int[] checkedState = {android.R.attr.state_checked};

  @Override
  protected int[] onCreateDrawableState(int extraSpace)
  {
    // One extra slot is reserved so mergeDrawableStates has room to append state_checked without
    // overflowing the array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + checkedState.length);
    if (isChecked())
    {
      mergeDrawableStates(drawableState, checkedState);
    }
    return drawableState;
  }

  private void setChildrenChecked(ViewGroup vg, boolean chk)
  {
    for (int i = 0; i < vg.getChildCount(); i++)
    {
      View v = vg.getChildAt(i);

      if (v instanceof Checkable)
      {
        ((Checkable) v).setChecked(chk);
      }

      // This is not an else branch: a child that is both Checkable and a ViewGroup is checked
      // itself and also has its own children walked.
      if (v instanceof ViewGroup)
      {
        setChildrenChecked((ViewGroup) v, chk);
      }
    }
  }
}
