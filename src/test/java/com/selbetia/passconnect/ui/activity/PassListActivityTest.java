/*
 * Checks that the reward and loyalty pass lists show a pass the account holds and open the right
 * screen for it. Before each test, an account is signed up and one pass from each of three
 * templates is created through the API. openTheOnlyPass() builds a list activity, waits for the
 * server-backed adapter, taps the use button on row 0, and returns the intent that was started.
 * Each test then checks only that intent's target class.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loyalty and reward lists (drawer and wallet items) and opening a pass from them. */
@RunWith(RobolectricTestRunner.class)
public class PassListActivityTest {

    static final String LOYALTY = "5f3c0e2a-1000-4000-8000-000000000101";
    static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";
    static final String REWARD = "5f3c0e2a-1000-4000-8000-000000000103";

    @Before
    public void signInWithPasses() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The suffix runs from 100 to 998, since (int)(Math.random() * 899) is 0 to 898, giving
        // ten-digit numbers.
        ServerTestSupport.signUp("3125553" + (100 + (int) (Math.random() * 899)), "secret12");
        for (String template : new String[] {LOYALTY, COUPON, REWARD}) {
            ServerTestSupport.Outcome<PMConsumerPass> created = new ServerTestSupport.Outcome<>();
            // Each creation is awaited before the next one, so all three passes exist before any
            // list is shown.
            ServerTestSupport.await(PassMarketConsumerAPI.createPass(template, created), created);
        }
    }

    /** Shows the list, checks it holds only the one pass of its type, opens it: the screen started. */
    private Intent openTheOnlyPass(Class<? extends PassListActivity> listClass, String template) {
        Activity activity = Robolectric.buildActivity(listClass).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // More than one row means the pass has arrived next to the footer row.
        ServerTestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(2, list.getAdapter().getCount()); // the pass and the footer
        assertEquals(template, ((PMConsumerPass) list.getAdapter().getItem(0)).getPassTemplateId());
        // Row 0 is inflated fresh from the adapter, so its click listener is whatever the adapter
        // binds for that pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_use_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started screen gets the pass itself as a parcelable extra, which the assert reads
        // back.
        assertEquals(template, ((PMConsumerPass) next.getParcelableExtra("pass")).getPassTemplateId());
        return next;
    }

    @Test
    public void theRewardListOpensARewardToRedeem() {
        assertEquals(RedeemPassActivity.class.getName(), openTheOnlyPass(RewardListActivity.class, REWARD).getComponent().getClassName());
    }

    @Test
    public void theLoyaltyListOpensTheLoyaltyCard() {
        assertEquals(LoyaltyActivity.class.getName(), openTheOnlyPass(LoyaltyListActivity.class, LOYALTY).getComponent().getClassName());
    }
}
