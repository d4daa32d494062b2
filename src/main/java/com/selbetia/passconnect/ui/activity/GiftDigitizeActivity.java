/*
 * Collects a gift card number and, when the template offers one, a CVV, then creates a gift pass
 * from the template passed in the "gift_response" extra. onCreate points both the Continue button
 * and the keyboard's Go action at submitCard. The Go action sits on the CVV field, or on the card
 * number field when the CVV is not offered and its field is hidden. submitCard checks the inputs,
 * builds the request, hides the keyboard and starts the createGiftCard call. A 400 reply is
 * reported as an invalid card number; on success the pass is added to the app's cached passes and
 * the screen closes.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.RetryConnectionListener;
import com.smoothiefactory.passconnect.R;

public class GiftDigitizeActivity extends BaseActivity
{
    private EditText cardNumberField;
    private EditText cvvField;
    private GiftPassTemplateResponse giftResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_digitize_gift_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gift_digitize_activity);

        // The extra must be present, because isCVVAvailable is called on it below without a null
        // check.
        giftResponse = getIntent().getParcelableExtra("gift_response");
        cardNumberField = (EditText) findViewById(R.id.text_card_number);
        cvvField = (EditText) findViewById(R.id.text_cvv);
        // One listener serves whichever field ends the form. Only the Go action submits; for any
        // other action it returns false, so the action is not consumed.
        TextView.OnEditorActionListener ime = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    submitCard();
                    handled = true;
                }
                return handled;
            }
        };
        // With a CVV, the card number field keeps its layout IME options and the CVV field
        // submits. Without one, the card number field is given the Go action so its keyboard can
        // submit directly.
        if (giftResponse.isCVVAvailable())
        {
            cvvField.setOnEditorActionListener(ime);
        }
        else
        {
            cvvField.setVisibility(View.GONE);
            cardNumberField.setImeOptions(EditorInfo.IME_ACTION_GO);
            cardNumberField.setOnEditorActionListener(ime);
        }

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               submitCard();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: an empty card number, then an empty
     * CVV only when a CVV is offered. A failure shows a dialog and sends no request.
     */
    final void submitCard()
    {
        if (TextUtils.isEmpty(cardNumberField.getText().toString()))
        {
            new AlertDialog.Builder(GiftDigitizeActivity.this)
                    .setTitle(R.string.error_invalid_card_number)
                    .setMessage(R.string.gift_error_missing_card_number_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        else if (giftResponse.isCVVAvailable() && TextUtils.isEmpty(cvvField.getText().toString()))
        {
            new AlertDialog.Builder(GiftDigitizeActivity.this)
                    .setTitle(R.string.error_invalid_cvv)
                    .setMessage(R.string.gift_error_missing_cvv_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        else
        {
            // The request carries the card number with issuance set to false.
            CreateGiftRequest request = new CreateGiftRequest()
                    .setIssuance(false)
                    .setCardNumber(cardNumberField.getText().toString());
            // The CVV is attached only when the field has text. If setCvv throws
            // NumberFormatException, the CVV is set to null and the request is still sent.
            if (!TextUtils.isEmpty(cvvField.getText().toString()))
            {
                try
                {
                    request.setCvv(cvvField.getText().toString());
                }
                catch (NumberFormatException ex)
                {
                    request.setCvv(null);
                }
            }
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cardNumberField.getWindowToken(), 0);

            // Only an HTTP 400 is mapped to the invalid card number title and message. Every other
            // status falls back to the general handler's wording.
            ErrorHandler.General errorHandler = new ErrorHandler.General(GiftDigitizeActivity.this)
            {
                @Override
                protected String buildMessage(PMError error)
                {
                    return HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode()) == HttpStatusCode.BAD_REQUEST ?
                            getString(R.string.gift_error_invalid_card_number_message) :
                            super.buildMessage(error);
                }

                @Override
                protected String buildTitle(PMError error)
                {
                    return HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode()) == HttpStatusCode.BAD_REQUEST ?
                            getString(R.string.error_invalid_card_number) :
                            super.buildTitle(error);
                }
            };

            // The gift pass is created under the template's id. RetryConnectionListener receives
            // the handler above for failures.
            PassMarketConsumerAPI.createGiftCard(giftResponse.getPassTemplate().getPassTemplateId(), request, new RetryConnectionListener(GiftDigitizeActivity.this, errorHandler)
            {
                @Override
                public void onCompleted(Object response)
                {
                    onPassAdded((PMConsumerPass) response);
                }

                // The base onCompleted runs first, then push registration and the new pass goes
                // into the cached passes, before the toast and finish.
                public void onPassAdded(PMConsumerPass giftPass)
                {
                    super.onCompleted(giftPass);
                    mainApp.registerGcm();
                    mainApp.updatePass(giftPass);
                    showToastRes(R.string.gift_toast_added);
                    finish();
                }
            }).start();
        }
    }
}
