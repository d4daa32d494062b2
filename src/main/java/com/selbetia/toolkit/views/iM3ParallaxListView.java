/*
 * A ListView that splits its XML children into parallax layers, placing some in a FrameLayout list
 * header and the rest in a FrameLayout list footer. Each scroll triggers a new layout. onLayout
 * then moves each layer child vertically inside its container by a share of how far that container
 * sits above the list top. The share comes from that layer's entry in parallaxFactors.
 * headerContainer, footerContainer and parallaxFactors must all be non-null before inflation
 * finishes and before any child is added.
 */
package com.selbetia.toolkit.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

@SuppressWarnings("ConstantConditions,unused")
public class iM3ParallaxListView extends ListView
{
    private static final String[] layerKeys = new String[] {
            "parallaxOffsetLayer0",
            "parallaxOffsetLayer1",
            "parallaxOffsetLayer2",
            "parallaxOffsetLayer3",
            "parallaxOffsetLayer4"
    };

    private FrameLayout headerContainer = new FrameLayout(getContext());
    private FrameLayout footerContainer = new FrameLayout(getContext());

    /**
     * Number of added children that go to the header container; it is also the offset for footer
     * factor indices.
     */
    private int listLayer;
    /**
     * Per-layer factors; a child is offset by scrollY * (1 - factor), so 1 keeps it moving with
     * the list and 0 holds it still on screen.
     */
    private float[] parallaxFactors;

    public int getListLayer()
    {
        return listLayer;
    }

    public void setListLayer(int listLayer)
    {
        this.listLayer = listLayer;
    }

    @Override
    protected void onFinishInflate()
    {
        // Registers the containers as the list's header and footer, so they scroll with the list
        // items and can hold the routed layers.
        addHeaderView(headerContainer);
        addFooterView(footerContainer);

        super.onFinishInflate();
    }

    // Allow header/footer views to be added as though they are siblings;
    // the first listLayer children go to the header, the rest to the footer

    @Override
    public void addView(View child)
    {
        // Every overload is overridden so inflated children never reach AdapterView's addView,
        // which rejects them. With listLayer 2, the first two views go to the header and all later
        // ones to the footer; a listLayer of 0 sends everything to the footer.
        if (headerContainer.getChildCount() < listLayer) headerContainer.addView(child);
        else footerContainer.addView(child);
    }

    @Override
    public void addView(View child, int index)
    {
        // The index is a position inside the chosen container, not inside the list.
        if (headerContainer.getChildCount() < listLayer) headerContainer.addView(child, index);
        else footerContainer.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (headerContainer.getChildCount() < listLayer) headerContainer.addView(child, index, params);
        else footerContainer.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height)
    {
        if (headerContainer.getChildCount() < listLayer) headerContainer.addView(child, width, height);
        else footerContainer.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if (headerContainer.getChildCount() < listLayer) headerContainer.addView(child, params);
        else footerContainer.addView(child, params);
    }

    protected iM3ParallaxListView()
    {
        super(null);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// Scroll and Layout Methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Forces onLayout to run again so the layer offsets follow the new scroll position.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // A header scrolled out of view may be detached from the list, and then its getTop no
        // longer reflects where it is.
        if (headerContainer.getParent() == this) {
            // This value is positive once the header has scrolled above the top of the list.
            int scrollY = -headerContainer.getTop();
            for (int i = 0; i < headerContainer.getChildCount(); i++) {
                View child = headerContainer.getChildAt(i);
                // Skipped children still use up a factor index, because i counts all children.
                if (child.getVisibility() == View.GONE) continue;
                // Example: header top -100 gives scrollY 100; a factor of 0.5 puts the child at
                // 100 - 50 = 50 inside the container, so on screen it moves at half speed.
                int top2 = (int) (scrollY - scrollY * parallaxFactors[i]);
                child.layout(child.getLeft(), top2, child.getRight(), top2 + child.getMeasuredHeight());
            }
        }

        if (footerContainer.getParent() == this) {
            // While the footer sits below the top, this is negative; footer top 300 gives -300.
            int scrollY = -footerContainer.getTop();
            for (int i = 0; i < footerContainer.getChildCount(); i++) {
                View child = footerContainer.getChildAt(i);
                if (child.getVisibility() == View.GONE) continue;
                // Footer factors start at listLayer. With listLayer 2, the first footer child
                // reads parallaxFactors[2], so the array must hold at least listLayer + footer
                // children entries.
                int top2 = (int) (scrollY - scrollY * parallaxFactors[listLayer + i]);
                child.layout(child.getLeft(), top2, child.getRight(), top2 + child.getMeasuredHeight());
            }
        }
    }
}
