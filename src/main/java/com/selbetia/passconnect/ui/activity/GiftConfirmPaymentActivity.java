/*
 * Confirms a gift card purchase, showing the amount and payment card from the purchase request,
 * the terms and a confirm button. The first confirm sends the purchase request; on success
 * purchasedPass is set and the same screen turns into a receipt with a timestamp, total, card
 * number, new disclaimer and new button text. A later confirm opens the gift list, passing the
 * pass only when bought for oneself. purchasedPass is the switch between the two modes and also
 * changes what back does.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMConsumerPassFieldTemplate;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.models.PaymentCard;
import com.selbetia.passconnect.ui.adapter.TermsArrayAdapter;
import com.selbetia.passconnect.utils.DateHelper;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.RetryConnectionListener;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.selbetia.toolkit.utils.iM3ScreenHelper;
import com.smoothiefactory.passconnect.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GiftConfirmPaymentActivity extends ConfirmPaymentActivity {
    private GiftPassTemplateResponse templateResponse;
    CreateGiftRequest request;

    /**
     * Null until the purchase succeeds; once set, confirm and back navigate to the gift list
     * instead of purchasing again.
     */
    PMConsumerPass purchasedPass = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        templateResponse = getIntent().getParcelableExtra("gift_response");
        request = getIntent().getParcelableExtra("purchase_request");

        showStripImage(templateResponse.getPassTemplate().getCurrentStripImageUrl());

        setAmountLabel(getString(R.string.gift_purchase_card_amount_label));
        setAmount(request.getAmount());
        // A single card is shown, built from the number and expiry date in the purchase request.
        setPaymentCards(new PaymentCard[]{
            new CreditCard(request.getCardNumber(), DateHelper.toCalendar(request.getExpDate()))
        });

        showTermsDisclaimer();
        setActionText(getString(R.string.payment_confirm_pay));
    }

    @Override
    protected void showTermsDisclaimer() {
        final TermsArrayAdapter adapter = new TermsArrayAdapter(this);
        // Only BACK field templates with a non-empty default value count as terms; when none
        // qualify, the parent's disclaimer is used instead.
        if (templateResponse.getPassTemplate() != null) {
            for (final PMConsumerPassFieldTemplate template : templateResponse.getPassTemplate().getFieldTemplates()) {
                if (!TextUtils.isEmpty(template.getDefaultValue()) && template.getPassFieldTemplateType() == PMTypes.PassFieldTemplateType.BACK) {
                    adapter.add(template);
                }
            }
        }

        // Both strings are upper-cased with the same locale so the span text can be found inside
        // the full terms text by indexOf.
        final String paymentTerms = getString(R.string.payment_terms).toUpperCase(Locale.getDefault());

        if (adapter.getCount() > 0) {
            final Spannable disclaimer = new SpannableString(paymentTerms);
            final String termsSpan = getString(R.string.gift_purchase_terms_span).toUpperCase(Locale.getDefault());
            final int startIndex = disclaimer.toString().indexOf(termsSpan);
            // Colors just the terms portion of the disclaimer with the brand color.
            disclaimer.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brand)), startIndex, startIndex + termsSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            getDisclaimer().setText(disclaimer, TextView.BufferType.SPANNABLE);
            // Tapping opens a dialog listing the collected terms, padded by 12 dp on the top and
            // sides and none at the bottom; clipToPadding false lets rows scroll through the
            // padding.
            getDisclaimer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ListView listView = new ListView(GiftConfirmPaymentActivity.this);
                    int padding = iM3ScreenHelper.dpToPx(GiftConfirmPaymentActivity.this, 12);
                    listView.setPadding(padding, padding, padding, 0);
                    listView.setClipToPadding(false);
                    listView.setAdapter(adapter);
                    new AlertDialog.Builder(GiftConfirmPaymentActivity.this)
                        .setView(listView)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                }
            });
        } else {
            super.showTermsDisclaimer();
        }
    }

    @Override
    public void onBackPressed() {
        // After a purchase, back first brings the gift list forward, clearing activities above it,
        // and then finishes normally; before a purchase it is an ordinary back.
        if (purchasedPass != null) {
            final Intent intent = new Intent(this, GiftListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onConfirmClicked() {
        if (purchasedPass != null) {
            final Intent intent = new Intent(this, GiftListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The pass goes with the intent only when bought for oneself; a gift for someone else
            // opens the list without it.
            if (request.isForSelf()) {
                intent.putExtra("pass", purchasedPass);
            }
            startActivity(intent);
        } else {
            final ErrorHandler handler = new ErrorHandler.General(this) {
                @Override
                protected String buildMessage(final PMError error) {
                    // Connection errors keep the general message; any other status shows the fixed
                    // purchase-failed text.
                    final HttpStatusCode statusCode = HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode());
                    return statusCode == HttpStatusCode.CONNECTION_ERROR ? super.buildMessage(error) : getString(R.string.gift_purchase_failed_message);
                }
            };
            PassMarketConsumerAPI.createGiftCard(templateResponse.getPassTemplate().getPassTemplateId(), request, new RetryConnectionListener(this, handler) {
                @Override
                public void onCompleted(final Object result) {
                    final PMConsumerPass pass = (PMConsumerPass) result;
                    onPurchaseCompleted(pass);
                }

                public void onPurchaseCompleted(final PMConsumerPass pass) {
                    super.onCompleted(pass);

                    purchasedPass = pass;
                    // Only a card bought for oneself is added to the application's passes.
                    if (request.isForSelf()) {
                        mainApp.updatePass(pass);
                    }
                    // Replaces the amount info with the time of completion.
                    initViews();

                    final UsdCurrencyFormatter formatter = new UsdCurrencyFormatter();
                    // The total comes from the request amount, not from the returned pass.
                    final String totalLabel = String.format(getString(R.string.gift_purchase_total_label), formatter.formatAmount(request.getAmount()));
                    getDetailLabel().setText(totalLabel);
                    getDetailLabel().setVisibility(View.VISIBLE);

                    setAmountLabel(getString(R.string.gift_purchase_card_number_label));
                    // The amount field is reused for the new card number, set to 17 sp.
                    getAmount().setText(pass.getExternalIdentifier());
                    getAmount().setTextSize(17.0f);

                    // Removing the listener stops the terms dialog from opening on the receipt.
                    getDisclaimer().setOnClickListener(null);
                    if (request.isForSelf()) {
                        getDisclaimer().setText(getString(R.string.gift_purchase_terms_purchased_myself).toUpperCase());
                        setActionText(getString(R.string.gift_purchase_view_card));
                    } else {
                        getDisclaimer().setText(getString(R.string.gift_purchase_terms_purchased).toUpperCase());
                        setActionText(getString(R.string.done));
                    }
                }
            }).start();
        }
    }

    final void initViews() {
        final Calendar now = Calendar.getInstance();
        // Month/day/four-digit year, an "@", then 12-hour time without a leading zero and an AM/PM
        // marker in the default locale.
        final String time = new SimpleDateFormat("MM/dd/yyyy @ h:mm a", Locale.getDefault()).format(now.getTime());
        setAmountInfo(time);
    }
}
