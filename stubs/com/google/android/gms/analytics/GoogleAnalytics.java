// Stand-in for Google Play services' GoogleAnalytics (not served by any registry): there is no analytics
// service here, so nothing is tracked or sent, dry run or not.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public void newTracker(int configResId) {
    }

    public void setDryRun(boolean dryRun) {
    }
}
