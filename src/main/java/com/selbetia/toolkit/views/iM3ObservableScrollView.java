/*
 * Extends ScrollView so that each scroll change, after the base handling, is forwarded to every
 * registered OnScrollListener with the new and old offsets.
 */
package com.selbetia.toolkit.views;

import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class iM3ObservableScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScrolled(iM3ObservableScrollView view, int x, int y, int oldX, int oldY);
    }

    private List<OnScrollListener> scrollListeners = new ArrayList<>();

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // l and t are the new horizontal and vertical offsets, oldl and oldt the previous ones,
        // passed on in that order.
        for (OnScrollListener listener : this.scrollListeners) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    protected iM3ObservableScrollView() {
        super(null);
    }
}
