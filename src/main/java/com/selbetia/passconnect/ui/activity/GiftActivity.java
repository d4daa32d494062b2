/*
 * Shows one gift card pass passed in the intent: its title, strip image, balance, barcode toggle
 * and external identifier. The pass field holds the pass last drawn; showPass compares against it
 * so an unchanged strip image is not reloaded, and the add-pass button and the pass listener read
 * it. On creation the screen also fetches all passes silently and hands them to the application,
 * and while resumed it listens for loaded passes, redrawing when one with the same pass ID
 * arrives. The screen finishes on start when not authenticated and sets window brightness to full.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMConsumerPassField;
import com.selbetia.passconnect.ui.PassBarcodeToggler;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.util.Locale;

public class GiftActivity extends BaseActivity {
    /**
     * Null until the first showPass call in onCreate, which sets it.
     */
    PMConsumerPass pass;
    private ImageView stripImage;
    private ImageView barcodeView;
    private TextView balanceView;
    private TextView externalIdLabel;
    private TextView externalIdView;
    /**
     * Registered only between onResume and onPause, so pass loads that finish while the screen is
     * paused are not drawn.
     */
    private MainApp.OnConsumerPassesLoadedListener passesListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loyalty_gift_activity);
        stripImage = (ImageView) findViewById(R.id.strip_image);
        barcodeView = (ImageView) findViewById(R.id.barcode);
        balanceView = (TextView) findViewById(R.id.left_points_value);
        externalIdLabel = (TextView) findViewById(R.id.text_external_id_label);
        externalIdView = (TextView) findViewById(R.id.text_external_id);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // getTextSize returns pixels and setTextSize(float) takes sp, so dividing by density and
        // scaling gives three quarters of the size; for example 20 px at density 2.0 becomes 7.5
        // sp, or 15 px at a font scale of 1.
        externalIdView.setTextSize(externalIdView.getTextSize() / dm.density * 0.75f);

        // A local variable, so the pass field is only set inside showPass.
        final PMConsumerPass pass = getIntent().getParcelableExtra("pass");
        showPass(pass);

        passesListener = new MainApp.OnConsumerPassesLoadedListener() {
            @Override
            public void onPassesLoaded(final PMConsumerPass[] passes) {
                // The first pass with a matching ID is drawn; if none matches, the screen keeps
                // showing the current pass.
                for (final PMConsumerPass candidate : passes) {
                    if (candidate.getPassId().equals(GiftActivity.this.pass.getPassId())) {
                        showPass(candidate);
                        break;
                    }
                }
            }

            @Override
            public void onPassesUnavailable() {
                // Do nothing
            }
        };

        findViewById(R.id.btn_add_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (GiftActivity.this.pass != null) {
                    IntentHelper.openPass(GiftActivity.this, GiftActivity.this.pass);
                }
            }
        });

        // Failures are silent; the passes are only handed to the application, and this screen
        // redraws only through passesListener.
        PassMarketConsumerAPI.getPasses(mainApp.getAgencyId(), new SilentConnectionListener<PMConsumerPass[]>() {
            @Override
            public void onCompleted(final PMConsumerPass[] passes) {
                showPasses(passes);
            }

            public void showPasses(final PMConsumerPass[] passes) {
                mainApp.setPasses(passes);
            }
        }).start();

        setScreenBrightness(1.0f);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!PassMarketConsumerAPI.isAuthenticated()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mainApp.addPassesListener(passesListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mainApp.removePassesListener(passesListener);
    }

    private void showPass(final PMConsumerPass candidate) {
        setTitle(candidate.getDescription());

        // The image is loaded on the first call or when the URL changes, so redrawing the same
        // pass does not reload the strip.
        if (pass == null || !candidate.getCurrentStripImageUrl().equals(pass.getCurrentStripImageUrl())) {
            ImageLoader.getInstance().displayImage(candidate.getCurrentStripImageUrl(), stripImage);
        }

        // The balance comes from the first HEADER field; if there is none, the balance view keeps
        // its previous text.
        for (final PMConsumerPassField field : candidate.getFields()) {
            if (field.getPassFieldTemplateType() == PMTypes.PassFieldTemplateType.HEADER) {
                balanceView.setText(getString(R.string.gift_card_balance, field.getValue()));
                break;
            }
        }

        // A new toggler each time, so the barcode always uses the current pass's external
        // identifier.
        barcodeView.setOnClickListener(new PassBarcodeToggler(barcodeView, candidate.getExternalIdentifier(), null));
        externalIdLabel.setText(getString(R.string.redeem_your_pass_code_is, DisplayHelper.getPassTypeName(candidate.getPassTemplateType()).toLowerCase(Locale.getDefault())));
        externalIdView.setText(candidate.getExternalIdentifier());

        // Stored last so the strip comparison above still sees the previously shown pass.
        pass = candidate;
    }
}
