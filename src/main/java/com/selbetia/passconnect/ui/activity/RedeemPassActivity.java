/*
 * Shows one pass ready for use: strip image, expiry date, the identifier as text and barcode,
 * back-of-pass terms, a warning, and either a redeem button or the redeemed status. showPass fills
 * every view from the intent's "pass" extra, both on creation and on each new intent. If a new
 * intent has no pass, the pass already shown is kept. sendRedeemRequest calls the API. A success
 * and an HTTP FOUND reply both go through showStatus, which hides the button and shows the time of
 * use. The window is marked secure for as long as the pass is on screen.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMConsumerPassField;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.ui.PassBarcodeToggler;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.RetryConnectionListener;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RedeemPassActivity extends BaseActivity {

    // ********************************************************************************
    // Fields
    // ********************************************************************************

    private static final DateFormat dateFormat;
    /**
     * Short date plus short time, used for the moment the pass was used.
     */
    private static final DateFormat dateTimeFormat;

    static {
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    }

    /**
     * The pass currently shown. It outlives new intents that carry no pass extra.
     */
    PMConsumerPass pass;

    private ImageView stripImage;
    /**
     * Assigned in showPass and read by showStatus, so showStatus must not run before showPass has
     * reached the button lookup.
     */
    private Button redeemButton;

    private ProgressDialog progressDialog;

    // ********************************************************************************
    // Events
    // ********************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps screenshots and screen recording from capturing the pass and its
        // barcode.
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        setContentView(R.layout.redeem_pass_activity);

        stripImage = (ImageView) findViewById(R.id.img_strip);

        showPass(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resets the strip to the default drawable before the new URL loads, so the previous
        // pass's strip is never shown under the new pass's details.
        stripImage.setImageResource(R.drawable.strip_default);
        showPass(intent);
    }

    private void showPass(Intent intent) {
        // A missing extra leaves this.pass unchanged, so a bare new intent redraws the same pass.
        PMConsumerPass pass = intent.getParcelableExtra("pass");
        if (pass != null)
            this.pass = pass;

        // Neither this intent nor an earlier one supplied a pass, so there is nothing to show.
        if (this.pass == null) {
            finish();
            return;
        }

        setTitle(getString(R.string.title_use_template, DisplayHelper.getPassTypeName(this.pass.getPassTemplateType())));

        ImageLoader.getInstance().displayImage(this.pass.getCurrentStripImageUrl(), stripImage);

        TextView expiresView = (TextView) findViewById(R.id.text_expires);
        if (this.pass.getExpirationDateTime() != null) {
            expiresView.setText(getString(R.string.template_details_expires,
                    dateFormat.format(this.pass.getExpirationDateTime())));
            expiresView.setVisibility(View.VISIBLE);
        } else {
            expiresView.setVisibility(View.GONE);
        }

        TextView externalIdLabelView = (TextView) findViewById(R.id.text_external_id_label);
        externalIdLabelView.setText(getString(R.string.redeem_your_pass_code_is,
                DisplayHelper.getPassTypeName(this.pass.getPassTemplateType()).toLowerCase(Locale.getDefault())));
        TextView externalIdView = (TextView) findViewById(R.id.text_external_id);

        // loyalty apps prefer the identifier of the loyalty pass stored in prefs,
        // otherwise fall back to this pass's own identifier
        String id = null;

        // Loyalty builds read a pass stored as JSON under "loyalty_pass" and use its identifier in
        // place of this pass's own.
        if (BuildConfig.appType == AppType.LOYALTY) {
            String loyaltyPassJson = mainApp.getPreferences().getString("loyalty_pass", null);
            PMConsumerPass loyaltyPass = loyaltyPassJson != null ? new Gson().fromJson(loyaltyPassJson, PMConsumerPass.class) : null;

            if (loyaltyPass != null)
                id = loyaltyPass.getExternalIdentifier();
        }

        if (id == null)
            id = this.pass.getExternalIdentifier();

        ImageView barcodeImage = (ImageView) findViewById(R.id.img_barcode);
        barcodeImage.setVisibility(View.VISIBLE);
        // The tap handler gets the same id that is shown as text below.
        barcodeImage.setOnClickListener(new PassBarcodeToggler(barcodeImage, id, null));

        // a 10-digit identifier is a linked phone number: show it as (123) 456-7890
        String outStr;
        // Only exactly ten digits match. For example, "5551234567" becomes "(555) 123-4567" and
        // the label switches to the linked-account text. "555123456" or "A551234567" are shown
        // unchanged under the code label.
        if (id.matches("^\\d{10}$")) {
            externalIdLabelView.setText(R.string.loyalty_your_account_is_linked_to);
            outStr = id.replaceFirst("^(\\d{3})(\\d{3})(\\d{4})$", "($1) $2-$3");
        } else
            outStr = id;
        externalIdView.setText(outStr);

        setScreenBrightness(1);

        // back-of-pass fields are listed as terms
        if (this.pass.getFields() != null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_terms);
            // Clears the terms left by a previous showPass call, so a new intent does not append a
            // second copy.
            layout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (final PMConsumerPassField f : this.pass.getFields()) {
                // Only BACK fields that have a non-null value become term rows. The label is set
                // as it is, even if it is null.
                if (f.getPassFieldTemplateType() != PMTypes.PassFieldTemplateType.BACK) continue;
                if (f.getValue() == null) continue;
                View item = inflater.inflate(R.layout.terms_list_item, layout, false);
                ((TextView) item.findViewById(R.id.text_label)).setText(f.getLabel());
                ((TextView) item.findViewById(R.id.text_value)).setText(f.getValue());
                layout.addView(item);
            }
        }

        redeemButton = (Button) findViewById(R.id.btn_redeem);

        TextView warningView = (TextView) findViewById(R.id.text_warning);
        // The warning resource is turned into HTML so its styling survives String.format, which
        // puts the lowercased pass type name into the string's placeholder. The result is then
        // parsed back into a Spanned.
        Spanned spTxt = Html.fromHtml(String.format(Html.toHtml(new SpannedString(getText(R.string.redeem_warning))),
                DisplayHelper.getPassTypeName(this.pass.getPassTemplateType()).toLowerCase(Locale.getDefault())));
        //remove trailing whitespace
        int endTxt = spTxt.length();
        while (--endTxt >= 0 && Character.isWhitespace(spTxt.charAt(endTxt))) ;
        // After the loop, endTxt is the index of the last non-whitespace character. For example,
        // "Use once\n\n" (length 10) stops at 7 and keeps the first 8 characters. If the text is
        // all whitespace, endTxt is -1 and the result is empty.
        warningView.setText(spTxt.subSequence(0, endTxt + 1));

        // Both redeemed-date views start hidden on every showPass call, and only showStatus shows
        // them again.
        findViewById(R.id.text_this_was_used_on).setVisibility(View.GONE);
        findViewById(R.id.text_redeemed_date).setVisibility(View.GONE);

        // When redemption is not allowed, this method changes none of the warning, button or
        // status views.
        if (this.pass.getAllowRedeem()) {
            warningView.setVisibility(View.VISIBLE);

            // NONE means not yet used, so the button is offered. Any other status goes to
            // showStatus with the pass's revision time.
            if (this.pass.getPassStatusType() == PMTypes.PassStatusType.NONE) {
                redeemButton.setVisibility(View.VISIBLE);
                redeemButton.setText(getString(R.string.redeem_use_pass, DisplayHelper.getPassTypeName(this.pass.getPassTemplateType())));
                redeemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRedeemRequest();
                    }
                });
            } else {
                showStatus(this.pass.getPassStatusType(), this.pass.getRevisionDateTime());
            }
        }
    }

    /**
     * Sends the redeem request for the current pass and reports the outcome
     * in a dialog.
     */
    final void sendRedeemRequest() {
        // A FOUND reply is taken as "already used": the screen is switched to redeemed, stamped
        // with the device's current time. Any other error shows the connection-error dialog.
        ErrorHandler errHandler = new ErrorHandler() {
            @Override
            public void handleError(PMError err) {
                if (err.getHttpResponse().getStatusCode() == iM3HttpResponse.iM3HttpStatus.FOUND) {
                    showStatus(PMTypes.PassStatusType.REDEEMED, new Date());

                    new AlertDialog.Builder(workerFragment.getActivity())
                            .setTitle(R.string.redeem_already_used_title)
                            .setMessage(R.string.redeem_already_used_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    new AlertDialog.Builder(workerFragment.getActivity())
                            .setTitle(R.string.error_connection_title)
                            .setMessage(R.string.error_connection_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        };

        // The request runs only once start() is called. RetryConnectionListener receives this
        // activity and the handler above for failures.
        PassMarketConsumerAPI.redeemPass(pass.getPassId(),
                new RetryConnectionListener<Void>(this, errHandler) {
                    @Override
                    public void onCompleted(Void response) {
                        // The superclass completion logic runs before the redeemed state and
                        // dialog are shown.
                        super.onCompleted(response);
                        showStatus(PMTypes.PassStatusType.REDEEMED, new Date());

                        new AlertDialog.Builder(workerFragment.getActivity())
                                .setTitle(R.string.redeemed_title)
                                .setMessage(getString(R.string.redeemed_message,
                                        DisplayHelper.getPassTypeName(pass.getPassTemplateType()).toLowerCase(Locale.getDefault())))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }).start();
    }

    private void showStatus(PMTypes.PassStatusType status, Date date) {
        // The button is hidden for every status. The date appears only for REDEEMED with a
        // non-null date, so a different status just leaves the screen without a button.
        redeemButton.setVisibility(View.GONE);

        if (status == PMTypes.PassStatusType.REDEEMED && date != null) {
            findViewById(R.id.text_this_was_used_on).setVisibility(View.VISIBLE);

            TextView redeemedDate = (TextView) findViewById(R.id.text_redeemed_date);
            redeemedDate.setText(dateTimeFormat.format(date));
            redeemedDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dismiss the progress dialog if it is still showing
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
