/*
 * A list fragment that shows a menu model as one flat list. Each subsection gets a title row at
 * level 0, followed by its items at level 1. The arguments carry the menu, an optional attribution
 * image URL and a floating-banner flag. With the flag set, an empty header view reserves room
 * under the banner. It is sized later to the banner's vertical space, as reported by the hosting
 * MenuActivity, when the banner is visible and the page indicator is not. A non-empty attribution
 * URL adds a padded footer image loaded through Universal Image Loader. The adapter is attached
 * only after the header and footer.
 */
package com.selbetia.passconnect.ui;

import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.selbetia.passconnect.api.models.PMMenu;
import com.selbetia.passconnect.api.models.PMMenuItem;
import com.selbetia.passconnect.api.models.PMMenuSection;
import com.selbetia.passconnect.api.models.PMMenuSubsection;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.ui.activity.MenuActivity;
import com.selbetia.passconnect.ui.adapter.MenuAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

public class MenuFragment extends ListFragment {

    /**
     * Stays null unless HAS_FLOATING_BANNER is true. sizeHeaderToBanner runs only in that case, so
     * it never sees a null spacer.
     */
    View bannerSpacer;

    /**
     * attributionUrl may be null or empty, and then no footer is added.
     */
    public static Fragment newInstance(@NonNull PMMenu menu, @Nullable String attributionUrl, boolean hasFloatingBanner ) {
        MenuFragment fragment = new MenuFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("MENU", menu);
        arguments.putString("ATTRIBUTION_URL", attributionUrl);
        arguments.putBoolean("HAS_FLOATING_BANNER", hasFloatingBanner);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If we have a floating banner, add a header; size it to the banner when no page indicator shows
        if (getArguments().getBoolean("HAS_FLOATING_BANNER")) {
            bannerSpacer = new View(getActivity());
            getListView().addHeaderView(bannerSpacer);
            // The banner and the page indicator are looked up in the hosting activity's layout, so
            // both must exist there when the flag is set.
            View banner = getActivity().findViewById(R.id.floating_banner);
            if (banner.getVisibility() == View.VISIBLE
                    && getActivity().findViewById(R.id.page_indicator).getVisibility() != View.VISIBLE) {
                sizeHeaderToBanner(banner);
            }
        }

        String attribUrl = getArguments().getString("ATTRIBUTION_URL");
        if (!TextUtils.isEmpty(attribUrl)) {
            final ImageView attribView = new ImageView(getActivity());
            // 10 dp is converted to pixels. At a density of 2.0 this gives 20 px of padding on
            // each side.
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            attribView.setPadding(padding, padding, padding, padding);

            attribView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The null data argument and true make the footer a selectable list row.
            getListView().addFooterView(attribView, null, true);
            ImageLoader.getInstance().displayImage(attribUrl, attribView);
        }

        // Set after the header and footer, as older list views ask for both before the adapter.
        setListAdapter(buildAdapter());
    }

    private MenuAdapter buildAdapter() {
        PMMenu menu = getArguments().getParcelable("MENU");

        MenuAdapter adapter = new MenuAdapter(getActivity());

        for (PMMenuSection section : menu.getSections()) {
            for (PMMenuSubsection subsection : section.getSubsections()) {
                String name = section.getName();
                // A section "A" with a subsection "B" gives the title "A - B". An empty subsection
                // name leaves just "A". The section name repeats for each of its subsections.
                if (!TextUtils.isEmpty(subsection.getName())) {
                    name += " - " + subsection.getName();
                }

                // The second ListItem argument sets the row kind: 0 for title rows here and 1 for
                // item rows below.
                adapter.add(new ListItem(name, 0, false));

                for (PMMenuItem item : subsection.getContents())
                    adapter.add(new ListItem(item, 1, false));
            }
        }

        return adapter;
    }

    private void sizeHeaderToBanner(final View banner) {
        // Posting defers the sizing to a later message on the UI thread instead of reading the
        // banner's height inside onViewCreated.
        banner.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have left its activity before the runnable runs. In that case
                // it stops, before the cast and the spacer update.
                if (getActivity() == null)
                    return;

                // The cast requires the host to be a MenuActivity, which supplies
                // getVerticalSpace.
                MenuActivity activity = (MenuActivity) getActivity();
                bannerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getVerticalSpace(banner)));
                bannerSpacer.requestLayout();
            }
        });
    }

}
