/*
 * Robolectric tests of the loyalty screen against the test server. The helper signs up, creates a
 * pass from the loyalty template named in the app's resources, and stores it in MainApp before the
 * screen opens. One test waits for the screen's asynchronous detail load and checks the barcode
 * and points. The other swaps in an authorization token the server never issued and checks that
 * the screen signs the user out and sends them to login.
 */
package com.selbetia.passconnect.ui.activity;

import static com.selbetia.passconnect.ServerTestSupport.await;
import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyActivityTest {

    /** A signed-in user whose loyalty pass the app has loaded (MainApp keeps it as the loyalty pass). */
    private static PMConsumerPass signedInWithLoyaltyPass(String phone) {
        ServerTestSupport.signUp(phone, "loyal1");
        ServerTestSupport.Outcome<PMConsumerPass> pass = new ServerTestSupport.Outcome<>();
        // await blocks until the outcome listener has a result, so pass.result is set before it is
        // stored; the template id comes from a string resource, so the pass matches the template
        // the screen treats as loyalty.
        await(PassMarketConsumerAPI.createPass(RuntimeEnvironment.getApplication().getString(R.string.loyalty_default_template_id_production), pass), pass);
        // Stored in MainApp as the only pass, so it is the one the screen shows.
        MainApp.getInstance().setPasses(new PMConsumerPass[] {pass.result});
        return pass.result;
    }

    private static LoyaltyActivity open() {
        // An explicit intent with no extras: the screen has to find its pass in MainApp, not in
        // the intent.
        return Robolectric.buildActivity(LoyaltyActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoyaltyActivity.class)).setup().get();
    }

    @Test
    public void showsTheLoyaltyPassWithBarcodeAndPointsFromItsDetails() {
        PMConsumerPass pass = signedInWithLoyaltyPass("5557000201");

        LoyaltyActivity loyalty = open();
        // additionalDetails arrives from an asynchronous request, so the looper is idled until it
        // is set before any point values are read.
        idleUntil(() -> loyalty.additionalDetails != null);

        assertEquals(pass.getExternalIdentifier(), ((TextView) loyalty.findViewById(R.id.text_external_id)).getText().toString());
        assertNotNull(((ImageView) loyalty.findViewById(R.id.barcode)).getDrawable());
        assertEquals(loyalty.getString(R.string.loyalty_next_reward_points_label), ((TextView) loyalty.findViewById(R.id.left_points_label)).getText().toString());
        // The value 100 comes from the pass's details as the test server returns them.
        assertEquals("100", ((TextView) loyalty.findViewById(R.id.left_points_value)).getText().toString());
        assertEquals(loyalty.getString(R.string.loyalty_next_tier_points_label), ((TextView) loyalty.findViewById(R.id.right_points_label)).getText().toString());
        assertEquals(View.VISIBLE, loyalty.findViewById(R.id.right_points_value).getVisibility());
    }

    @Test
    public void aSessionTheServerRefusesLogsOutToLogin() {
        signedInWithLoyaltyPass("5557000202");
        // A token the server does not know, dated an hour ahead (3600000 ms) so the client still
        // considers itself authenticated, makes the screen's next server call fail authorization.
        PassMarketConsumerAPI.setAuthorizationToken("forgotten-by-the-server", new Date(System.currentTimeMillis() + 3600000));

        LoyaltyActivity loyalty = open();
        // peek rather than get, so the intent stays queued for the assertions below.
        idleUntil(() -> shadowOf(loyalty).peekNextStartedActivity() != null);

        Intent login = shadowOf(loyalty).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoyaltyActivity.class.getName(), ((ComponentName) login.getParcelableExtra("activity_component_name")).getClassName());
        assertFalse(PassMarketConsumerAPI.isAuthenticated());
        // Logging out is expected to also clear the stored loyalty_pass preference.
        assertNull(MainApp.getInstance().getPreferences().getString("loyalty_pass", null));
    }
}
