/*
 * Robolectric tests of where the app sends the user at startup and from the tutorial. A first
 * launch goes to the tutorial. Skipping the tutorial records a preference and returns to launch,
 * which then routes by sign-in state. Each test builds activities with Robolectric and inspects
 * the intent they started through the shadow, so no started screen is actually shown. State that
 * carries between steps lives in the app's shared preferences and the API's sign-in.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void firstRunShowsTheTutorial() {
        // setup() drives create, start and resume, so any redirect made on startup is already
        // recorded when get() returns; with no tutorial flag in preferences, launch must pick the
        // tutorial.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterTheTutorialASignedOutUserLandsOnSearch() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Skipping is expected both to set the tutorial_shown preference and to hand control back
        // to LaunchActivity rather than jump straight to search.
        tutorial.findViewById(R.id.btn_skip).performClick();

        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MainApp.getInstance().getPreferences().getBoolean("tutorial_shown", false));
        // Rebuilding launch from the exact intent the tutorial started checks the second pass: the
        // flag is now true and no one is signed in, so it routes to search.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        assertEquals(SearchActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheCurrentPagesDotIsBright() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.layout_view_pager_indicators);
        // The dot of a page not shown sits at half alpha (128 of 255), while the current page's
        // dot is fully opaque.
        assertEquals(128, ((ImageView) dots.getChildAt(0)).getDrawable().getAlpha());
        assertEquals(255, ((ImageView) dots.getChildAt(1)).getDrawable().getAlpha());
    }

    @Test
    public void theTutorialsLogInLeadsToLoyaltyAfterSignIn() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        // The log-in button is on the tutorial's last page, reached as the pager's last child
        // view.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_log_in_register).performClick();

        Intent login = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity learns where to go after sign-in from the activity_component_name extra,
        // here the loyalty screen.
        assertEquals(LoyaltyActivity.class.getName(),
                ((ComponentName) login.getParcelableExtra("activity_component_name")).getClassName());
    }

    @Test
    public void aSignedInUserLandsOnLoyalty() {
        // Marking the tutorial as seen and signing up first means launch skips both the tutorial
        // and search and routes a signed-in user to loyalty.
        MainApp.getInstance().getPreferences().edit().putBoolean("tutorial_shown", true).apply();
        ServerTestSupport.signUp("5557000001", "launch1");

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(LoyaltyActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
