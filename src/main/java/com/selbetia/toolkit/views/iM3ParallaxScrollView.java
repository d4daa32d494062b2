/*
 * A scroll view whose XML children become parallax layers stacked inside a single FrameLayout,
 * contentLayer, which is the scroll view's only direct child. Each scroll records the new offset
 * and requests a layout. onLayout then moves each layer by the change in its parallax offset since
 * the last layout, and previousScrollY remembers the offset the current positions already reflect.
 * The update is incremental, so it depends on each child's current top still carrying the previous
 * offset.
 */
package com.selbetia.toolkit.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@SuppressWarnings("ConstantConditions,unused")
public class iM3ParallaxScrollView extends iM3ObservableScrollView
{
    private static final String[] layerKeys = new String[] {
            "parallaxOffsetLayer0",
            "parallaxOffsetLayer1",
            "parallaxOffsetLayer2",
            "parallaxOffsetLayer3",
            "parallaxOffsetLayer4"
    };

    /**
     * Holds every layer; it must be non-null before inflation finishes.
     */
    private FrameLayout contentLayer = new FrameLayout(getContext());

    private float[] parallaxFactors;

    /**
     * Latest vertical scroll offset reported by onScrollChanged.
     */
    private int scrollY;
    /**
     * Scroll offset already built into the children's current tops.
     */
    private int previousScrollY;

    @Override
    protected void onFinishInflate()
    {
        // This goes through the override below and reaches the ScrollView itself only because
        // child equals contentLayer.
        addView(contentLayer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        super.onFinishInflate();
    }

    // Allow parallax layers to be added as though they are children of the root ScrollView

    @Override
    public void addView(View child)
    {
        // The identity check is the only path for contentLayer to become the scroll view's child;
        // any other view is placed inside it.
        if (child == contentLayer) super.addView(child);
        else contentLayer.addView(child);
    }

    @Override
    public void addView(View child, int index)
    {
        if (child == contentLayer) super.addView(child, index);
        else contentLayer.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (child == contentLayer) super.addView(child, index, params);
        else contentLayer.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height)
    {
        if (child == contentLayer) super.addView(child, width, height);
        else contentLayer.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if (child == contentLayer) super.addView(child, params);
        else contentLayer.addView(child, params);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        scrollY = top;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        for (int i = 0; i < contentLayer.getChildCount(); i++) {
            View child = contentLayer.getChildAt(i);
            // Skipped children still use up a factor index, because i counts all children.
            if (child.getVisibility() == View.GONE) continue;

            // Layer scrolling math:
            //   * childNewY = currentChildY - (int) (oldScrollY - oldScrollY * parallaxFactors[i])
            //     + (int) (scrollY - scrollY * parallaxFactors[i]);
            //
            int top2 = child.getTop() -
                       (int) (previousScrollY - previousScrollY * parallaxFactors[i]) +
                       (int) (scrollY - scrollY * parallaxFactors[i]);
            // Example: with factor 0.25, a scroll from 40 to 100 changes the offset from 40 - 10 =
            // 30 to 100 - 25 = 75, so the child moves down 45 from its current top and keeps its
            // measured height.
            child.layout(child.getLeft(), top2, child.getRight(), top2 + child.getMeasuredHeight());
        }

        // Set after the loop so every child uses the same old value; without it, the offsets would
        // pile up on each layout.
        previousScrollY = scrollY;
    }
}
