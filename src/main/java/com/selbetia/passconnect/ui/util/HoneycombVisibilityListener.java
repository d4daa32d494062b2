/*
 * Reacts to system UI visibility changes for a SystemUiHiderHoneycomb by reading and updating that
 * hider's package-private fields. The hider field must be set before the listener is registered.
 * On each change it either enters the hidden state or restores the default flags; before Jelly
 * Bean it also toggles the action bar and the fullscreen window flag. Then it reports the new
 * state to the hider's callback.
 */
package com.selbetia.passconnect.ui.util;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

class HoneycombVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
    SystemUiHiderHoneycomb hider;

    @Override
    public void onSystemUiVisibilityChange(int vis)
    {
        // One bit shared between hideFlags and the new visibility is enough to count as hidden,
        // even when the other hide bits are clear.
        if ((hider.hideFlags & vis) != 0) {
            // Before Jelly Bean, hide the action bar and go fullscreen by hand
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                hider.activity.getActionBar().hide();
                hider.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The callback runs before visible is updated, so a listener that reads the hider
            // still sees the previous state.
            hider.visibilityListener.onVisibilityChanged(false);
            hider.visible = false;
        }
        else {
            hider.view.setSystemUiVisibility(hider.defaultUiVisibility);

            // Before Jelly Bean, show the action bar and leave fullscreen by hand
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                hider.activity.getActionBar().show();
                // Passing 0 under the FULLSCREEN mask clears just that flag and leaves the other
                // window flags as they were.
                hider.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            hider.visibilityListener.onVisibilityChanged(true);
            hider.visible = true;
        }
    }
}
