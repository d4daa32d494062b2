/*
 * Extends MapFragment so that, below API 16, every SurfaceView in the created map view tree gets a
 * transparent background.
 */
package com.selbetia.passconnect.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;
import com.selbetia.toolkit.utils.iM3VersionHelper;

public class FixedMapFragment extends MapFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The cast requires the view returned by the superclass to be a ViewGroup.
        if (!iM3VersionHelper.isSdkAtLeast(16)) {
            // Below API 16, clear the backgrounds of the map's surface views
            makeSurfaceViewsTransparent((ViewGroup)view);
        }

        return view;
    }

    /**
     * Searches depth-first, so SurfaceViews nested at any depth are reached.
     */
    private void makeSurfaceViewsTransparent(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);

            if (childAt instanceof ViewGroup) {
                makeSurfaceViewsTransparent((ViewGroup)childAt);
            } else if (childAt instanceof SurfaceView) {
                childAt.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
