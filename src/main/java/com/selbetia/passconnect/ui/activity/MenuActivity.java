/*
 * Shows one or more menus, passed as a Parcelable array extra, in a ViewPager with one
 * MenuFragment page per menu. When there are several menus, the title follows the selected page
 * and a title indicator is shown. When the "account" extra has ordering enabled, a floating banner
 * opens OrderAheadActivity for that account. The banner must be shown before setUpViewPager,
 * because the adapter reads its visibility when it is built, and the banner's measured size later
 * pads the indicator area.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMMenu;
import com.selbetia.passconnect.ui.MenuFragment;
import com.selbetia.toolkit.utils.iM3ScreenHelper;
import com.smoothiefactory.passconnect.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity {

    List<PMMenu> menus;
    PMAccount account;
    /**
     * Null unless ordering is enabled; getVerticalSpace counts a null banner as zero space.
     */
    View floatingBanner;

    //
    // Activity Lifecycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Parcelable[] menuParams = getIntent().getParcelableArrayExtra("menus");
        // Each Parcelable is cast back to PMMenu. At least one menu is expected, since the
        // single-menu branch reads menus.get(0).
        menus = new ArrayList<>(menuParams.length);
        for (Parcelable param : menuParams) {
            menus.add((PMMenu)param);
        }
        // Several menus get the generic menu title; a single menu gets its own name.
        if (menus.size() > 1) {
            setTitle(R.string.title_menu);
        } else {
            setTitle(menus.get(0).getName());
        }

        account = getIntent().getParcelableExtra("account");
        // This must run before setUpViewPager so the adapter sees the banner as visible.
        if(account.isOrderingEnabled()) {
            showFloatingBanner();
        }

        setUpViewPager();
    }

    private void setUpViewPager() {
        String attributionUrl = getIntent().getStringExtra("attribution_url");
        MenuPagerAdapter viewPagerAdapter = new MenuPagerAdapter(menus, attributionUrl);

        ViewPager vp = (ViewPager) findViewById(R.id.view_pager);
        vp.setAdapter(viewPagerAdapter);
        vp.setPageMargin(iM3ScreenHelper.dpToPx(this, 48));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // With only one menu, the title set in onCreate stays; a page whose name is empty
                // falls back to the generic title.
                if (menus.size() > 1) {
                    if (!TextUtils.isEmpty(menus.get(position).getName())) {
                        setTitle(menus.get(position).getName());
                    } else {
                        setTitle(R.string.title_menu);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        TitlePageIndicator pageIndicator = (TitlePageIndicator)findViewById(R.id.page_indicator);
        pageIndicator.setViewPager(vp);
        if (menus.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            // The padding is deferred because the banner's height is only known after layout.
            scheduleIndicatorPadding();
        } else {
            pageIndicator.setVisibility(View.GONE);
        }

    }

    private void showFloatingBanner() {
        floatingBanner = findViewById(R.id.floating_banner);
        floatingBanner.setVisibility(View.VISIBLE);
        floatingBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, OrderAheadActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        });
    }

    private void scheduleIndicatorPadding() {
        // Posted so it runs after layout has measured the banner; before that, getHeight would
        // return 0 and the padding would be too small.
        findViewById(R.id.page_indicator).post(new Runnable() {
            @Override
            public void run() {
                View indicator = findViewById(R.id.page_indicator);
                if (indicator.getVisibility() == View.VISIBLE) {
                    ((LinearLayout) indicator.getParent()).setPadding(
                            0, getVerticalSpace(floatingBanner), 0, 0);
                    indicator.getParent().requestLayout();
                }
            }
        });
    }

    /**
     * Returns the view's height plus its top and bottom margins: a 40 px banner with 8 px margins
     * gives 56, and null gives 0. The view's layout params must be FrameLayout.LayoutParams.
     */
    public int getVerticalSpace(@Nullable View view) {
        int topMargin = view != null ? ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin : 0;
        int bottomMargin = view != null ? ((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin : 0;
        int verticalSpace = view != null ? view.getHeight() + topMargin + bottomMargin : 0;

        return verticalSpace;
    }

    //
    // ViewPager Adapter
    //

    private class MenuPagerAdapter extends FragmentPagerAdapter {

        private String attributionUrl;
        private List<PMMenu> menus;
        /**
         * Captured once when the adapter is built, so later changes to the banner's visibility do
         * not reach the pages.
         */
        private boolean hasFloatingBanner;

        public MenuPagerAdapter(@NonNull List<PMMenu> menus, @Nullable String attributionUrl) {
            super(MenuActivity.this.getFragmentManager());
            this.menus = menus;
            this.attributionUrl = attributionUrl;
            hasFloatingBanner = floatingBanner != null && floatingBanner.getVisibility() == View.VISIBLE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new MenuFragment built from its menu, the shared attribution URL
            // and the banner flag.
            return MenuFragment.newInstance(menus.get(position), attributionUrl, hasFloatingBanner);
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getName();
        }

    }
}
