/*
 * Shows one loyalty pass after checking that the user is signed in. Loyalty-type builds read the
 * pass from JSON saved in preferences, and other builds take it from the launching intent. The
 * pass is bound at once from that data, then fresh details are requested from the API and the
 * screen is bound again when they arrive. The pass and additionalDetails fields are shared state:
 * the details callback overwrites them, then calls bindPass, which draws the pass, barcode and
 * identifier and fills up to two points slots. A listener registered only while the screen is
 * resumed reloads the details whenever the app reports that its passes have loaded.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PMPassDetails;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAdditionalDetails;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.ui.PassBarcodeToggler;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.selbetia.passconnect.views.PassView;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoyaltyActivity extends SideNavActivity {

    /**
     * The pass being shown. It is set in onCreate and replaced by each successful details
     * response, and bindPass and loadPassDetails both require it to be non-null.
     */
    PMConsumerPass pass;
    /**
     * Stays null until the first details response arrives; while it is null, bindPointsLabels
     * skips the tier slot.
     */
    PMAdditionalDetails additionalDetails;


    /**
     * Created only when a pass was found; each time the app's passes load, it reloads this pass's
     * details.
     */
    private MainApp.OnConsumerPassesLoadedListener passesLoadedListener;

    private PassView passView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user who is not signed in is sent to login, and the rest of setup is skipped, so no
        // layout is set and no pass is bound.
        if (!PassMarketConsumerAPI.isAuthenticated()) {
            redirectToLogin(LoyaltyActivity.class);
            return;
        }

        setTitle(R.string.title_loyalty);

        // The layout must be in place before any findViewById call, including the passView lookup.
        setUpContentView();

        setScreenBrightness(1.0F);

        // Loyalty builds read the "loyalty_pass" preference and parse it as Gson JSON; other
        // builds take the Parcelable "pass" extra from the launching intent.
        if (BuildConfig.appType == AppType.LOYALTY) {
            String savedPassDetails = mainApp.getPreferences().getString("loyalty_pass", null);
            if (savedPassDetails != null) {
                Gson gson = new Gson();
                pass = gson.fromJson(savedPassDetails, PMConsumerPass.class);
            }
        } else {
            pass = getIntent().getParcelableExtra("pass");
        }

        if (pass != null) {
            // Binding the saved data first fills the screen while the network request is still
            // running.
            bindPass();

            passesLoadedListener = new MainApp.OnConsumerPassesLoadedListener() {
                @Override public void onPassesLoaded(PMConsumerPass[] passes) {
                    loadPassDetails();
                }

                // Nothing happens when passes are unavailable, so the current binding stays on
                // screen.
                @Override public void onPassesUnavailable() {

                }
            };

            loadPassDetails();
        }
        else {
            // With no pass there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The listener is registered only while the screen is visible; onPause removes the same
        // instance.
        mainApp.addPassesListener(passesLoadedListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainApp.removePassesListener(passesLoadedListener);
    }

    private void setUpContentView() {
        if (BuildConfig.appType == AppType.LOYALTY) {
            setContentView(R.layout.loyalty_activity_with_menu);
        }
        else {
            setContentView(R.layout.loyalty_gift_activity);
        }

        passView = (PassView)findViewById(R.id.pass_view);

        // remove this button in this screen. User can navigate through side nav
        findViewById(R.id.btn_add_pass).setVisibility(View.GONE);
    }

    /**
     * Requests details for the current pass id without blocking. On success it dismisses the
     * progress dialog and rebinds. On an unauthorized or forbidden response it logs out and
     * redirects to login.
     */
    final void loadPassDetails() {
        ProgressDialogConnectionListener loadingListener = new ProgressDialogConnectionListener(this) {
            @Override
            public void onCompleted(Object result) {
                handlePassDetails((PMPassDetails)result);
            }
            @Override public void onFailed(PMError result) {
                // The base listener's failure handling runs first; only the status check after it
                // is specific to this screen.
                super.onFailed(result);
                iM3HttpResponse.iM3HttpStatus status =  result.getHttpResponse().getStatusCode();
                if (status == iM3HttpResponse.iM3HttpStatus.UNAUTHORIZED || status == iM3HttpResponse.iM3HttpStatus.FORBIDDEN)
                {
                    mainApp.logOut();
                    redirectToLogin(LoyaltyActivity.class);
                }
            }
            public void handlePassDetails(PMPassDetails details) {
                dismissProgressDialog();
                // A response without a pass leaves the current fields and views unchanged.
                if(details.getPass() != null){
                    pass = details.getPass();
                    additionalDetails = details.getAdditionalDetails();
                    bindPass();
                }
            }
        };
        PassMarketConsumerAPI.getPassDetails(pass.getPassId(), loadingListener).start();
    }

    final void bindPass() {
        // For punch cards, passView.bindPass receives false as its second argument; for all other
        // types it receives true.
        final boolean isPunchCard = pass.getLoyaltyTransactionType() == PMTypes.PassTemplateLoyaltyTransactionType.PUNCHES;

        passView.bindPass(pass, !isPunchCard);
        bindPointsLabels();

        ImageView barcodeView = (ImageView)findViewById(R.id.barcode);
        barcodeView.setOnClickListener(new PassBarcodeToggler(barcodeView, pass.getExternalIdentifier(),null));


        TextView externalIdLabel = (TextView)findViewById(R.id.text_external_id_label);
        // The default label embeds the pass type name, lowercased using the device locale.
        String label = getString(R.string.redeem_your_pass_code_is, DisplayHelper.getPassTypeName(pass.getPassTemplateType()).toLowerCase(Locale.getDefault()));
        externalIdLabel.setText(label);
        String externalIdentifier = pass.getExternalIdentifier();
        // An identifier of exactly ten digits gets a different label and is regrouped 3-3-4, so
        // 5551234567 becomes (555) 123-4567; any other identifier is shown unchanged.
        if (externalIdentifier.matches("^\\d{10}$")) {
            externalIdLabel.setText(R.string.loyalty_your_account_is_linked_to);
            externalIdentifier = externalIdentifier.replaceFirst("^(\\d{3})(\\d{3})(\\d{4})$", "($1) $2-$3");
        }
        ((TextView)findViewById(R.id.text_external_id)).setText(externalIdentifier);
    }

    /**
     * Builds parallel lists of labels and values, taking one pair from the reward section and one
     * from the tier section. The first pair fills the left slot and the second fills the right
     * slot.
     */
    private void bindPointsLabels() {
        UsdCurrencyFormatter currencyFormatter = new UsdCurrencyFormatter();
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        List<String> labels = new ArrayList<>(2);
        List<String> values = new ArrayList<>(2);

        if (pass.getRewardThreshold() != null) {
            // The amount left to the next reward is the threshold minus the current count, so a
            // threshold of 10 with a count of 7 gives 3.
            BigDecimal nextRewardValue = pass.getRewardThreshold().subtract(pass.getCurrentCount());
            // Every type except AMOUNT is formatted here as a plain number. AMOUNT is formatted as
            // currency inside its switch case, so each of the four listed types adds exactly one
            // value.
            if (pass.getLoyaltyTransactionType() != PMTypes.PassTemplateLoyaltyTransactionType.AMOUNT) {
                values.add(numberFormat.format(nextRewardValue));
            }
            switch (pass.getLoyaltyTransactionType()) {
                case PUNCHES:
                    labels.add(getString(R.string.loyalty_next_reward_punches_label));
                    break;
                case VISITS:
                    labels.add(getString(R.string.loyalty_next_reward_visits_label));
                    break;
                case POINTS:
                    labels.add(getString(R.string.loyalty_next_reward_points_label));
                    break;
                case AMOUNT:
                    labels.add(getString(R.string.loyalty_next_reward_default_label));
                    values.add(currencyFormatter.formatAmount(nextRewardValue));
                    break;
            }
        }

        if (additionalDetails != null && additionalDetails.getNextTierThreshold() != null) {
            // A missing tier value counts as zero, so the amount left equals the full threshold; a
            // threshold of 500 shows 500.
            BigDecimal tierValue = additionalDetails.getTierValue() != null
                                        ? additionalDetails.getTierValue()
                                        : BigDecimal.ZERO;
            BigDecimal value = additionalDetails.getNextTierThreshold().subtract(tierValue);
            if (pass.getLoyaltyTransactionType() != PMTypes.PassTemplateLoyaltyTransactionType.AMOUNT) {
                values.add(numberFormat.format(value));
            }
            switch (pass.getLoyaltyTransactionType()) {
                case PUNCHES:
                    labels.add(getString(R.string.loyalty_next_tier_punches_label));
                    break;
                case VISITS:
                    labels.add(getString(R.string.loyalty_next_tier_visits_label));
                    break;
                case POINTS:
                    labels.add(getString(R.string.loyalty_next_tier_points_label));
                    break;
                case AMOUNT:
                    labels.add(getString(R.string.loyalty_next_tier_default_label));
                    values.add(currencyFormatter.formatAmount(value));
                    break;
            }
        }

        // The left slot needs at least one label and one value; otherwise the whole points
        // container is hidden.
        if (labels.size() >= 1 && values.size() >= 1) {
            findViewById(R.id.points_container).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.left_points_label)).setText(labels.get(0));
            ((TextView) findViewById(R.id.left_points_value)).setText(values.get(0));
            findViewById(R.id.left_points_label).setVisibility(View.VISIBLE);
            findViewById(R.id.left_points_value).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.points_container).setVisibility(View.GONE);
            findViewById(R.id.left_points_label).setVisibility(View.GONE);
            findViewById(R.id.left_points_value).setVisibility(View.GONE);
        }
        // The right slot is filled only when both the reward and the tier sections added a pair.
        if (labels.size() >= 2 && values.size() >= 2) {
            ((TextView) findViewById(R.id.right_points_label)).setText(labels.get(1));
            ((TextView) findViewById(R.id.right_points_value)).setText(values.get(1));
            findViewById(R.id.right_points_label).setVisibility(View.VISIBLE);
            findViewById(R.id.right_points_value).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.right_points_label).setVisibility(View.GONE);
            findViewById(R.id.right_points_value).setVisibility(View.GONE);
        }

    }

}
