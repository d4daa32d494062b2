/*
 * Entry screen that shows no UI of its own and only decides where to go next. If the
 * "tutorial_shown" preference is false and the tutorial image array has any entries, it opens the
 * tutorial and stops. Otherwise openLandingPage picks a landing page from the build configuration
 * and starts it. In both cases the launch screen finishes, so it does not stay on the back stack.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.library.BuildConfig;
import com.smoothiefactory.passconnect.R;

public class LaunchActivity extends BaseActivity
{
    /**
     * The possible landing pages; BuildConfig.landingPage can name one directly or be null to let
     * the app type decide.
     */
    public static enum LandingPage
    {
        LOYALTY, WALLET, SEARCH
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean hasTutorial = mainApp.getPreferences().getBoolean("tutorial_shown", false);

        if (!hasTutorial)
        {
            // A build with no tutorial images skips the tutorial even when it has never been
            // shown.
            TypedArray images = getResources().obtainTypedArray(R.array.tutorial_screen_images);
            hasTutorial = images.length() > 0;
            images.recycle();

            if (hasTutorial)
            {
                startActivity(new Intent(this, TutorialActivity.class));
                finish();
                // Returning here prevents the landing page from also starting behind the tutorial.
                return;
            }
        }

        openLandingPage();
    }

    private void openLandingPage()
    {
        LandingPage landingPage = BuildConfig.landingPage;

        // With no configured page, a wallet app lands on the wallet, a loyalty app lands on
        // loyalty only when signed in and on search otherwise, and any other type lands on search.
        if (landingPage == null)
        {
            switch (BuildConfig.appType)
            {
                case WALLET:
                    landingPage = LandingPage.WALLET;
                    break;

                case LOYALTY:
                    landingPage = PassMarketConsumerAPI.isAuthenticated() ? LandingPage.LOYALTY : LandingPage.SEARCH;
                    break;

                default:
                    landingPage = LandingPage.SEARCH;
                    break;
            }
        }

        switch (landingPage)
        {
            case LOYALTY:
                startActivity(new Intent(this, LoyaltyActivity.class));
                break;

            case WALLET:
                Intent intent = new Intent(this, WalletListActivity.class);
                // Tells the wallet list that it was opened from the launch screen.
                intent.putExtra("from_launcher", true);
                startActivity(intent);
                break;

            case SEARCH:
            default:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }

        // Finishing after starting the target means Back from the landing page does not return to
        // this empty screen.
        finish();
    }
}
