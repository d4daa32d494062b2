package com.selbetia.passconnect.ui.util;

import android.annotation.TargetApi;

/**
 * An API 11+ implementation of {@link SystemUiHider}. Uses APIs available in Honeycomb and later (specifically
 * {@link android.view.View#setSystemUiVisibility(int)}) to show and hide the system UI.
 */
@TargetApi(11)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase
{
    /**
     * The value restored when the system UI is shown again; hideFlags are the bits whose presence
     * means hidden.
     */
    int defaultUiVisibility;
    int hideFlags;
    boolean visible;
}
