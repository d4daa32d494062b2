/*
 * Draws a drawable divider between neighbouring items of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves a gap before every item except adapter position 0:
 * on top when vertical, on the left when horizontal. onDrawOver paints the drawable into those
 * gaps. The drawable is loaded once from the application context, and if it is null, no space is
 * reserved and nothing is drawn. Any other layout manager throws IllegalStateException from
 * getOrientation.
 */
package com.selbetia.passconnect.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selbetia.passconnect.MainApp;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerItemDecoration(@DrawableRes int drawableResId) {
        this.mDivider = ContextCompat.getDrawable(MainApp.getInstance(), drawableResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) {
            return;
        }

        // Do not draw a divider before the first item
        if (parent.getChildPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // The gap equals the drawable's intrinsic size; for example, a 2px-high divider pushes
            // each later item down 2px.
            outRect.top = mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // Initialization needed to avoid compiler warning
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // Cross-axis bounds are fixed to the padded width (vertical) or padded height
        // (horizontal); the main-axis bounds are set per child below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = mDivider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // skip first child -- we're drawing _between_ items
        for (int i = 1; i < childCount; i++) {
            // The indexes here are of the child views currently attached, not adapter positions.
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider ends at the child's top edge minus its top margin; for example, with
                // a top of 100, a margin of 0 and a size of 2, it spans 98 to 100.
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;
            } else { //horizontal
                right = child.getLeft() - params.leftMargin;
                left = right - size;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Both overrides call this method, so using the decoration with the wrong layout manager fails
     * at the first layout or draw.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
