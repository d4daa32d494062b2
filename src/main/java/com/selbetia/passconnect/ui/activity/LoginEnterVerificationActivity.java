/*
 * Second step of the verification path. It reads the phone number and new_user flag from its
 * intent, checks that the entered code is six characters long, and passes number, flag and code to
 * LoginSetPasswordActivity. It can also ask PassMarketConsumerAPI to resend the code. An OK result
 * from the set-password screen is relayed unchanged to whoever started this activity, and this
 * screen then closes.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

/**
 * This activity requests a verification code
 */
public class LoginEnterVerificationActivity extends BaseActivity
{
	/**
	 * Package-private so the anonymous listeners can read it; filled once in onCreate from the
	 * phone_number extra.
	 */
	String phoneNumber;
	private TextView codeField;
	private boolean newUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_log_in_register);
		setContentView(R.layout.login_enter_verification_activity);

		phoneNumber = getIntent().getStringExtra("phone_number");
		// Defaults to true when the extra is absent; LoginPasswordActivity's reset flow passes
		// false explicitly.
		newUser = getIntent().getBooleanExtra("new_user", true);

		codeField = (EditText) findViewById(R.id.text_verification_code);

		codeField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					verifyCode();
					return true;
				}

				return false;
			}
		});

		findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verifyCode();
			}
		});

		findViewById(R.id.btn_resend_verification).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Connection failures show this title with the connection message; success is
				// handled by onCompleted below.
				ErrorHandler.General errorHandler = new ErrorHandler.General(LoginEnterVerificationActivity.this, R.string.login_register_error_title, R.string.error_connection_message);

				PassMarketConsumerAPI.resendVerification(phoneNumber, true, new ProgressDialogConnectionListener<Void>(LoginEnterVerificationActivity.this, errorHandler)
				{
					@Override
					public void onCompleted(Void aVoid)
					{
						dismissProgressDialog();

						new AlertDialog.Builder(LoginEnterVerificationActivity.this)
								.setTitle(R.string.login_verify_verification_sent_title)
								.setMessage(LoginEnterVerificationActivity.this.getString(R.string.login_verify_verification_sent_message, phoneNumber))
								.setPositiveButton(android.R.string.ok, null)
								.show();
					}
				})
						.start();
			}
		});
	}

	final void verifyCode() // Inner classes in this class need to access this method
	{
		// Only the length is checked, so any six characters pass, e.g. "12 34a"; five or seven
		// characters show the error dialog and nothing is launched.
		String code = codeField.getText().toString();

		// Verify code format
		if (code.length() != 6)
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.login_enter_verification_error_invalid_title)
					.setMessage(R.string.login_enter_verification_error_invalid_message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		else
		{
			// Hide soft keyboard
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(codeField.getWindowToken(), 0);

			// Launch next activity
			Intent intent = new Intent(LoginEnterVerificationActivity.this, LoginSetPasswordActivity.class);
			intent.putExtra("phone_number", phoneNumber);
			intent.putExtra("new_user", newUser);
			intent.putExtra("verification_code", code);
			// onActivityResult does not check this request code; it reacts to any OK result.
			startActivityForResult(intent, 1);
		}
	}

	// ----- ACTIVITY RESULT -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled set-password screen leaves this activity open so the code can be re-entered
		// or resent. An OK result passes its data intent straight back to the caller, e.g.
		// LoginPasswordActivity, which looks for a "password" or "facebook_token" extra in it.
		if (resultCode == RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			setResult(resultCode, data);
			finish();
		}
	}
}
