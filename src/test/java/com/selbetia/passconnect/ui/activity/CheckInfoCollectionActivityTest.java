/*
 * Checks the step a drawer link passes through when it needs the consumer's email.
 * CheckInfoCollectionActivity gets the link in the activity_intent extra and then finishes. It
 * starts EnterEmailActivity when the profile has no address, and the link itself once it has one.
 * Each test signs up a fresh consumer first, so the first open finds no email.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A drawer link that needs the consumer's email address, as SideNavActivity.openDrawerItem starts it. */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoCollectionActivityTest {

    final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smoothiefactory.example/club"));

    @Before
    public void signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A random suffix from 100 to 998 gives each sign-up its own phone number.
        ServerTestSupport.signUp("3125555" + (100 + (int) (Math.random() * 899)), "secret12");
    }

    private Intent open() {
        CheckInfoCollectionActivity check = Robolectric.buildActivity(CheckInfoCollectionActivity.class,
                new Intent().putExtra("activity_intent", link)).setup().get();
        // The profile check is asynchronous; waiting until the screen finishes ensures its next
        // activity start has been recorded.
        ServerTestSupport.idleUntil(check::isFinishing);
        return shadowOf(check).getNextStartedActivity();
    }

    @Test
    public void asksForTheEmailThenOpensTheLink() {
        Intent ask = open();
        assertEquals(EnterEmailActivity.class.getName(), ask.getComponent().getClassName());
        EnterEmailActivity enter = Robolectric.buildActivity(EnterEmailActivity.class, ask).setup().get();
        // The address is typed with surrounding spaces; the profile read at the end shows it saved
        // trimmed.
        enter.editText.setText(" kim@example.com ");
        enter.saveButton.performClick();
        ServerTestSupport.idleUntil(enter::isFinishing);
        // After saving, the original link is opened, compared by its URI.
        assertEquals(link.getData(), shadowOf(enter).getNextStartedActivity().getData());

        // given once, the address is not asked for again
        assertEquals(link.getData(), open().getData());
        ServerTestSupport.Outcome<PMConsumer> profile = new ServerTestSupport.Outcome<>();
        // The server profile holds the address without the surrounding spaces.
        assertEquals("kim@example.com", ServerTestSupport.await(PassMarketConsumerAPI.getConsumer(profile), profile).result.getEmailAddress());
    }
}
