/*
 * Checks the Refer screen for a signed-up member whose app holds one pass created from a coupon.
 * The test waits for the accepted-invites text to load and expects "0/10". It then taps the refer
 * button and expects a chooser wrapping an ACTION_SEND whose text starts with the test server's
 * URL followed by "/r/".
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Refer item for a member holding the loyalty card. */
@RunWith(RobolectricTestRunner.class)
public class ReferActivityTest {

    @Test
    public void showsTheInvitesAndSharesTheLink() {
        // Binding to this action is refused, so no service connection for it stays pending during
        // the test.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Seven fixed digits and a suffix from 100 to 998 give a ten-digit number that rarely
        // repeats on a server that keeps its users.
        ServerTestSupport.signUp("3125554" + (100 + (int) (Math.random() * 899)), "secret12");
        ServerTestSupport.Outcome<PMConsumerPass> card = new ServerTestSupport.Outcome<>();
        ServerTestSupport.await(PassMarketConsumerAPI.createPass("5f3c0e2a-1000-4000-8000-000000000101", card), card);
        BaseActivity.mainApp.setPasses(new PMConsumerPass[] {card.result}); // as the app keeps its passes after loading them

        ReferActivity activity = Robolectric.buildActivity(ReferActivity.class).setup().get();
        TextView accepted = (TextView) activity.findViewById(R.id.text_accepted_invites);
        // The count is filled in after setup returns, so the text is read only once it is
        // non-empty.
        ServerTestSupport.idleUntil(() -> accepted.getText().length() > 0);
        assertEquals("0/10", accepted.getText().toString());

        activity.findViewById(R.id.btn_refer_a_friend).performClick();
        // The chooser may be started after the click returns, so the test peeks until it appears,
        // then takes it off the queue.
        ServerTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link must be built on the URL of the server this test talks to.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(ServerTestSupport.server().getUrl() + "/r/"));
    }
}
