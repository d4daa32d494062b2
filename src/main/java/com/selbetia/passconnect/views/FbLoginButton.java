/*
 * A Facebook login button that replaces the padding set by the library with app-defined
 * dimensions. Each constructor calls the padding step after the super constructor, so these values
 * win over whatever the library set.
 */
package com.selbetia.passconnect.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;
import com.smoothiefactory.passconnect.R;

@SuppressWarnings("unused")
public class FbLoginButton extends LoginButton
{
  public FbLoginButton(Context context)
  {
    super(context);

    applyPadding();
  }

  public FbLoginButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    applyPadding();
  }

  public FbLoginButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    applyPadding();
  }

  private void applyPadding()
  {
    // The resources are reached through the button's activity, so this needs a non-null activity
    // at construction time.
    Activity activity = getActivity();

    setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_text_padding));

    // Left uses the left/right dimension and right padding is always 0; top and bottom have their
    // own dimensions.
    setPadding(activity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_left_right),
        activity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
        0, activity.getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
  }
}
