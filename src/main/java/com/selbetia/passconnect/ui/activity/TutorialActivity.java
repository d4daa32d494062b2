/*
 * Runs a paged tutorial with one page for each entry in the tutorial_screen_images array, paired
 * with the description at the same index. A row of dots marks the current page, and an audio asset
 * plays once. The last page offers login/register and continue; continue, the skip button and the
 * login choice all end in finish. finish is overridden to decide what opens next. On the very
 * first run it marks "tutorial_shown" in preferences and falls back to LaunchActivity. The login
 * choice sets nextIntent to LoginActivity, carrying the home screen chosen by BuildConfig.appType.
 * The adapter keeps each page's view by position so it can match the Page objects it returns as
 * keys.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.smoothiefactory.passconnect.R;

import java.io.IOException;

public class TutorialActivity extends BaseActivity {
    /**
     * Stays null unless the user picks login; finish then starts nothing, except on the first run.
     */
    Intent nextIntent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        getSupportActionBar().hide();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final LinearLayout indicators = (LinearLayout)findViewById(R.id.layout_view_pager_indicators);
        String[] descriptions = getResources().getStringArray(R.array.tutorial_screen_descriptions);
        TypedArray imgsArray = getResources().obtainTypedArray(R.array.tutorial_screen_images);
        // The page count comes from the image array, and descriptions is read by the same index,
        // so it needs at least as many entries.
        TutorialPagerAdapter.Page[] pages = new TutorialPagerAdapter.Page[imgsArray.length()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 6 dp to pixels, for example density 2.0 gives 12 px of margin on each side of
        // every dot.
        final int pad = (int)(6 * getResources().getDisplayMetrics().density);
        params.setMargins(pad, pad, pad, pad);
        for (int i = 0; i < imgsArray.length(); i++) {
            pages[i] = new TutorialPagerAdapter.Page(imgsArray.getResourceId(i, 0), descriptions[i]);
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.tutorial_indicator_bg);
            // Each dot gets its own drawable state, so its alpha doesn't change the others.
            indicator.getDrawable().mutate();
            indicators.addView(indicator, i, params);
            // The first dot starts fully opaque at 255 and the rest at 128, matching page 0 shown
            // at start.
            if (i == 0) {
                indicator.getDrawable().setAlpha(255);
            } else {
                indicator.getDrawable().setAlpha(128);
            }
        }
        // Recycled once every resource id has been copied into the pages.
        imgsArray.recycle();
        viewPager.setAdapter(new TutorialPagerAdapter(this, pages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home screen is LoyaltyActivity for LOYALTY, WalletListActivity for WALLET
                // and SearchActivity for any other type; finish then starts this intent.
                nextIntent = new Intent(TutorialActivity.this, LoginActivity.class);
                ComponentName cn;
                if(BuildConfig.appType == AppType.LOYALTY) {
                    cn = new ComponentName(TutorialActivity.this, LoyaltyActivity.class);
                } else if(BuildConfig.appType == AppType.WALLET){
                    cn = new ComponentName(TutorialActivity.this, WalletListActivity.class);
                } else {
                    cn = new ComponentName(TutorialActivity.this, SearchActivity.class);
                }
                nextIntent.putExtra("activity_component_name", cn);
                // Lets the login screen skip its toast when it is opened from here.
                nextIntent.putExtra("suppress_login_toast", true);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-applies alpha to every dot, so with four pages and position 2 the third dot
                // gets 255 and the other three get 128.
                for (int i = 0; i < indicators.getChildCount(); i++) {
                    ImageView indicator = (ImageView) indicators.getChildAt(i);
                    if (i == position) {
                        indicator.getDrawable().setAlpha(255);
                    } else {
                        indicator.getDrawable().setAlpha(128);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Skipping also goes through the overridden finish, so on the first run it still leads to
        // LaunchActivity.
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Play the audio
        MediaPlayer player = null;
        // If openFd fails, no player exists yet and nothing is released. If setDataSource, prepare
        // or start fails, the player created here is released in the matching catch.
        try {
            AssetFileDescriptor afd = getAssets().openFd("tutorial_get_started.mp3");
            try {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player frees itself once the clip finishes, because the activity
                        // keeps no reference to it.
                        mp.release();
                    }
                });
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally, after setDataSource has taken the descriptor or has thrown.
                afd.close();
            }
            player.prepare();
            player.start();
        } catch (IOException ex) {
            if (player != null) {
                player.release();
            }
        } catch (SecurityException ex) {
            if (player != null) {
                player.release();
            }
        }
    }

    @Override
    public void finish() {
        // The base finish runs before the next screen is started. The flag is written only once,
        // with apply; after that a finish with no login choice opens nothing.
        super.finish();
        SharedPreferences prefs = MainApp.getInstance().getPreferences();
        if(!prefs.getBoolean("tutorial_shown", false)) {
            prefs.edit().putBoolean("tutorial_shown", true).apply();
            //first launch
            if(nextIntent == null) {
                nextIntent = new Intent(this, LaunchActivity.class);
            }
        }
        if(nextIntent != null) {
            startActivity(nextIntent);
        }
    }

    /**
     * Keeps the Page array and a parallel array of inflated views. instantiateItem returns the
     * Page as the pager key, and isViewFromObject maps it back through its index.
     */
    private static class TutorialPagerAdapter extends PagerAdapter {

        private final View.OnClickListener onLoginClickListener;
        private final View.OnClickListener onContinueClickListener;
        private final Page[] pages;
        private final View[] pageViews;
        private final LayoutInflater inflater;

        public TutorialPagerAdapter(Context context, Page[] pages, View.OnClickListener onLoginClickListener, View.OnClickListener onContinueClickListener) {
            this.pages = pages;
            pageViews = new View[pages.length];
            inflater = LayoutInflater.from(context);
            this.onLoginClickListener = onLoginClickListener;
            this.onContinueClickListener = onContinueClickListener;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Page page = pages[position];
            final View view = inflater.inflate(R.layout.tutorial_page, container, false);
            // Stored so destroyItem can remove it and isViewFromObject can match it to its Page.
            pageViews[position] = view;
            ((ImageView) view.findViewById(R.id.img_tutorial)).setImageResource(page.imageResId);
            TextView text = (TextView) view.findViewById(R.id.text_tutorial);
            // A null or empty description hides the text view.
            if(TextUtils.isEmpty(page.description)) {
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(page.description);
            }
            // Only the first page fills the terms and privacy text, with the app name put into the
            // HTML string; LinkMovementMethod makes its links clickable.
            if(position == 0) {
                String html = view.getContext().getString(R.string.template_terms_and_privacy_html, view.getContext().getString(R.string.app_name));
                TextView terms_and_privacy = (TextView)view.findViewById(R.id.terms_and_privacy);
                terms_and_privacy.setText(Html.fromHtml(html));
                terms_and_privacy.setMovementMethod(LinkMovementMethod.getInstance());
            }
            Button btnLogin = (Button) view.findViewById(R.id.btn_log_in_register);
            Button btnContinue = (Button) view.findViewById(R.id.btn_continue);
            // On the last page the login button is hidden when the user is already signed in, and
            // continue is always wired. Every earlier page hides both buttons.
            if (position == pages.length - 1) {
                if (PassMarketConsumerAPI.isAuthenticated()) {
                    btnLogin.setVisibility(View.GONE);
                } else {
                    btnLogin.setOnClickListener(onLoginClickListener);
                }
                btnContinue.setOnClickListener(onContinueClickListener);
            } else {
                btnLogin.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
            }
            container.addView(view);
            // The Page is returned rather than the view, so isViewFromObject has to look the view
            // up.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews[position];
            if (view != null) {
                container.removeView(view);
            }
            // Clearing the slot stops isViewFromObject from matching a view that was removed.
            pageViews[position] = null;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares by identity against each Page; a key that is not one of the pages yields
            // false.
            for (int i = 0; i < pages.length; i++) {
                if (object == pages[i]) {
                    return view == pageViews[i];
                }
            }
            return false;
        }

        private static class Page {
            public final String description;
            public final int imageResId;

            public Page(int imageResId, String description) {
                this.imageResId = imageResId;
                this.description = description;
            }
        }
    }
}
