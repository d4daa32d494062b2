/*
 * Shows the amount due for an order taken from the launching intent and offers two ways to pay: a
 * credit card button that forwards the order to the credit card screen, or Android Pay. Android
 * Pay parameters are fetched for the order's account. If they carry a gateway, a Google API client
 * with the Wallet API is built and a readiness check runs before the content container is made
 * visible; otherwise the container is shown at once. The result of the Android Pay view (request
 * code 204) opens the confirmation screen with the masked wallet or shows an error message.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.response.AndroidPayParamsResponse;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.utils.AndroidPayHelper;
import com.selbetia.passconnect.utils.ProgressBarConnectionListener;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

import android.support.annotation.NonNull;

public class PaymentMethodActivity extends BaseActivity {

	/**
	 * Built on the first initGoogleApi call and reused on later calls, so onStart never creates a
	 * second client.
	 */
	private GoogleApiClient googleApiClient;
	Order order;
	/**
	 * Stays null until the params request completes; onStart uses this to decide whether to run
	 * initGoogleApi again.
	 */
	AndroidPayParamsResponse androidPayParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set title bar label
		setTitle(R.string.title_order_payment_method);
		setContentView(R.layout.payment_method_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The order must be read before showPaymentDetails and loadAndroidPayParams, since both
		// dereference it.
		order = getIntent().getParcelableExtra("order");
		showPaymentDetails();

		// Load Android Pay params and initialize Google API
		loadAndroidPayParams();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On the first start the params have not arrived yet, so nothing happens here. Later
		// starts rerun initGoogleApi once any params have loaded.
		if (androidPayParams != null)
			initGoogleApi();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays -1 when there is no data or no error extra; -1 falls to the default branch of
		// handleWalletError.
		int errorCode = -1;

		if (data != null)
			errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);

		switch (requestCode) {
			// Handle callback from Android Pay view
			case 204:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// A successful result without a masked wallet extra does nothing and
						// leaves the user on this screen.
						if (data != null && data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
							Intent intent = new Intent(this, OrderConfirmPaymentActivity.class);
							intent.putExtra("order", order);
							intent.putExtra("masked_wallet", (Parcelable) data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET"));
							startActivity(intent);
						}
						break;
					case Activity.RESULT_CANCELED:
						break;
					// Handle error codes
					default:
						// Any result code other than OK or canceled is treated as a wallet error.
						handleWalletError(errorCode);
						break;
				}
				break;
		}
	}

	// Show the amount due, the terms text and the credit card button
	private void showPaymentDetails() {
		TextView paymentAmount = (TextView) findViewById(R.id.payment_amount);
		// Needs a non-null order from the intent; the amount due is formatted as US dollars.
		paymentAmount.setText(new UsdCurrencyFormatter().formatAmount(order.getAmountDue()));
		setupTermsText();

		// Set on click listener
		findViewById(R.id.btn_pay_credit_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentMethodActivity.this, OrderCreditCardActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		});
	}

	// Set terms and conditions text
	private void setupTermsText() {
		String termsUrl = getString(R.string.payment_terms_html_link);
		// The link string is substituted into the terms format string. The result is rendered as
		// HTML, and LinkMovementMethod makes its links tappable.
		String terms = getString(R.string.payment_terms, termsUrl);

		TextView termsConditionsInfo = (TextView) findViewById(R.id.terms_conditions_info);
		termsConditionsInfo.setText(Html.fromHtml(terms));
		termsConditionsInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// Initialize Google API
	final void initGoogleApi() {
		// enableAutoManage lets the client connect and disconnect with this activity's lifecycle;
		// no listener is passed for unresolved connection failures.
		if (googleApiClient == null)
			googleApiClient = new GoogleApiClient.Builder(this)
					.setAccountName("Account Name")
					.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
							.setEnvironment(AndroidPayHelper.walletEnvironment)
							.setTheme(1)
							.build())
					.enableAutoManage(this, null)
					.build();

		// Determine whether the user may be able to use Android Pay
		Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback(new ResultCallback<BooleanResult>() {
			@Override
			public void onResult(@NonNull BooleanResult result) {
				if (result.getStatus().isSuccess()) {
				}
				findViewById(R.id.content_container).setVisibility(View.VISIBLE);
			}
		});


	}

	// Load Android Pay params
	private void loadAndroidPayParams() {
		ProgressBarConnectionListener listener = new ProgressBarConnectionListener((ProgressBar) findViewById(R.id.progress_bar)) {
			@Override
			public void onCompleted(Object data) {
				// The listener delivers an untyped object, which is cast to the params response
				// here.
				onParamsLoaded((AndroidPayParamsResponse) data);
			}

			public void onParamsLoaded(AndroidPayParamsResponse response) {
				androidPayParams = response;
				// A gateway in the params is the only thing that decides whether Android Pay is
				// set up.
				if (androidPayParams.getGateway() != null) {
					// Initialize Google API if gateway is present
					initGoogleApi();
				} else{
					// Show the content if gateway is not present in params
					findViewById(R.id.content_container).setVisibility(View.VISIBLE);
				}
			}
		};

		// The request starts immediately and reports through the listener that wraps the progress
		// bar.
		PassMarketConsumerAPI.getAndroidPayParams(order.getAccountId(), listener).start();
	}

	// Handle wallet error
	private void handleWalletError(int errorCode){
		switch (errorCode){
			// Error code 406 shows a long toast about the spending limit and leaves this screen as
			// it is.
			case 406:
				showToastResWithDuration(R.string.payment_spending_limit_exceeded, Toast.LENGTH_LONG);
				break;
			default:
				showToastRes(R.string.payment_android_pay_unavailable);
				// Any other code, including -1, relaunches this screen with the same order.
				// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in the
				// task.
				Intent intent = new Intent(PaymentMethodActivity.this, PaymentMethodActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
		}
	}
}
