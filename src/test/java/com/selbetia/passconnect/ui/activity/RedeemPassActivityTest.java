/*
 * Drives the pass redemption screen under Robolectric against the test server. Before each test a
 * fresh phone number is signed up, a pass is created from one coupon, and the screen is opened
 * with that pass as its "pass" extra. The redeem helper taps the button, waits past the progress
 * dialog for the next dialog and returns that dialog's title, which the tests compare with string
 * resources. The tests cover a first redeem, a second redeem from a stale local copy, a new intent
 * delivered to the same screen, and a pass id the server does not have.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemPassActivityTest {

    static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";

    PMConsumerPass pass;

    @Before
    public void signInWithACoupon() {
        // Robolectric is told this action cannot be bound, so a bindService call for it is refused
        // instead of left connecting.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Math.random() scaled by 899 and offset by 100 gives a three-digit suffix from 100 to
        // 998. For example, 0.5 gives 449 + 100 = 549 and the number "3125550549", so runs seldom
        // reuse a number.
        ServerTestSupport.signUp("3125550" + (100 + (int) (Math.random() * 899)), "secret12");
        ServerTestSupport.Outcome<PMConsumerPass> created = new ServerTestSupport.Outcome<>();
        // The same Outcome is both the call's callback and what await watches. The result is read
        // only after await returns, so each test starts from its own pass that has not been
        // redeemed.
        pass = ServerTestSupport.await(PassMarketConsumerAPI.createPass(COUPON, created), created).result;
    }

    /**
     * Each call reads the field pass at that moment, so a test that replaces pass before calling
     * this opens the replaced one.
     */
    private RedeemPassActivity open() {
        return Robolectric.buildActivity(RedeemPassActivity.class, new Intent().putExtra("pass", pass)).setup().get();
    }

    private String redeem(RedeemPassActivity activity) {
        // The dialog already showing is kept so the wait can tell a new dialog from an old one.
        // Without it, a second redeem would return the title of the first result dialog at once.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_redeem).performClick();
        // The progress dialog shown during the server call does not end the wait. Only the dialog
        // after it does, and that one is cast to AlertDialog to read its title.
        ServerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void showsTheBarcodeAndRedeemsOnce() {
        RedeemPassActivity activity = open();
        // The barcode must already be a BitmapDrawable with a bitmap once setup returns, with no
        // wait.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
        assertEquals(activity.getString(R.string.redeemed_title), redeem(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_redeem).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_redeemed_date).getVisibility());
    }

    @Test
    public void aSecondRedeemSaysItWasAlreadyUsed() {
        // The first screen redeems the pass on the server. The second screen is opened from the
        // same local object, so only the server's answer can mark it as used.
        redeem(open());
        // the pass as the list still holds it, unused
        RedeemPassActivity again = open();
        assertEquals(again.getString(R.string.redeem_already_used_title), redeem(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_this_was_used_on).getVisibility());
    }

    @Test
    public void anotherPassShownOnTheSameScreenKeepsNothingOfTheFirst() {
        ActivityController<RedeemPassActivity> controller = Robolectric.buildActivity(RedeemPassActivity.class, new Intent().putExtra("pass", pass)).setup();
        RedeemPassActivity activity = controller.get();
        redeem(activity);
        // Both passes come from the same coupon, so the term rows counted now must match the count
        // after the new intent. An equal count shows the rows were replaced rather than appended.
        int terms = ((ViewGroup) activity.findViewById(R.id.layout_terms)).getChildCount();
        ServerTestSupport.Outcome<PMConsumerPass> created = new ServerTestSupport.Outcome<>();
        PMConsumerPass unused = ServerTestSupport.await(PassMarketConsumerAPI.createPass(COUPON, created), created).result;

        // newIntent hands the unused pass to the same activity instance, so the views checked
        // below are those of the screen that has just redeemed.
        controller.newIntent(new Intent().putExtra("pass", unused));
        assertEquals(View.GONE, activity.findViewById(R.id.text_this_was_used_on).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_redeem).getVisibility());
        assertTrue(terms > 0);
        assertEquals(terms, ((ViewGroup) activity.findViewById(R.id.layout_terms)).getChildCount());
    }

    @Test
    public void anyOtherAnswerIsAConnectionError() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The pass goes through a Gson JSON tree so that only its mPassId is replaced and every
        // other field is kept. This relies on the field serialising under that name.
        com.google.gson.JsonObject unknown = gson.toJsonTree(pass).getAsJsonObject();
        unknown.addProperty("mPassId", "no-such-pass"); // a pass the server no longer has
        pass = gson.fromJson(unknown, PMConsumerPass.class);
        RedeemPassActivity activity = open();
        assertEquals(activity.getString(R.string.error_connection_title), redeem(activity));
        // Unlike after a successful redeem, the button stays visible after a connection error.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_redeem).getVisibility());
    }
}
