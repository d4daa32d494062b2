/*
 * Entry screen of the login flow. It collects and formats a phone number, then asks
 * PassMarketConsumerAPI whether that number is a known, verified username. It then hands off to
 * LoginPasswordActivity, passing along a verify or register component chosen here for that screen
 * to open. When a consumer comes back through onActivityResult, or the user is already
 * authenticated, finishWithConsumer picks the next step from the launching intent's extras: a pass
 * download URL, a component to start, a prepared intent, or a plain result to the caller.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.response.ValidateUsernameResponse;
import com.selbetia.passconnect.ui.LoginFontTextWatcher;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

/**
 * This activity allows the user to log in or register
 */
public class LoginActivity extends BaseActivity
{
	/**
	 * Only assigned in the not-authenticated branch of onCreate; submitPhoneNumber, its one
	 * reader, is reached only from listeners set up in that same branch.
	 */
	private EditText phoneField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Checked before setContentView, so an authenticated user passes straight on to
		// finishWithConsumer without the layout being shown.
		if (PassMarketConsumerAPI.isAuthenticated())
		{
			finishWithConsumer(null);
		}
		else
		{
			setContentView(R.layout.login_activity);
			setTitle(R.string.title_log_in_register);

			phoneField = (EditText) findViewById(R.id.text_phone);
			phoneField.addTextChangedListener(new LoginFontTextWatcher(phoneField)
			{
				// Replacing the text inside afterTextChanged fires afterTextChanged again. This
				// flag lets the outer call format the text and makes the nested call only reset
				// it, so formatting runs once per edit instead of recursing.
				private boolean skipNextChange = true;

				@Override
				public void afterTextChanged(Editable s)
				{
					super.afterTextChanged(s);

					if (skipNextChange)
					{
						skipNextChange = false;

						// Format phone number
						String number = s.toString()
								.replaceAll("\\D", "") // First strip all non-digits
								.replaceFirst("^[10]", "") // Strip a leading 1 or 0
								.replaceFirst("^(\\d{3})(\\d)", "($1) $2") // Wrap the first 3 digits in parentheses
								.replaceFirst("( \\d{3})(\\d)", "$1-$2"); // Add a dash after the next 3 digits

						// Example: "1-555-123-4567" becomes "15551234567", then "5551234567", then
						// "(555) 1234567", then "(555) 123-4567". The parentheses need at least
						// four digits, and the dash needs at least seven.
						s.replace(0, s.length(), number);
					}
					else
					{
						// This is the change notification for setting the phone number
						skipNextChange = true;
					}
				}
			});

			// Attempt to load the phone number, if we can
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// An empty or null value leaves the field blank; a non-empty one goes through the
			// formatter above via setText.
			String phoneNumber = telephonyManager.getLine1Number();
			if (!TextUtils.isEmpty(phoneNumber))
				phoneField.setText(phoneNumber);

			// The keyboard Go action and the button below both call submitPhoneNumber, so
			// validation lives in one place.
			phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_GO)
					{
						submitPhoneNumber();
						return true;
					}

					return false;
				}
			});

			findViewById(R.id.btn_log_in_register).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					submitPhoneNumber();
				}
			});

			// The toast shows unless the launching intent sets suppress_login_toast to true.
			if (!getIntent().getBooleanExtra("suppress_login_toast", false))
				showToastRes(R.string.login_toast);
		}
	}

	/**
	 * Works on digits only, so "(555) 123-4567" is sent as "5551234567". Anything under ten digits
	 * gets an error dialog and no request.
	 */
	final void submitPhoneNumber() // Inner classes in this class need to access this method
	{
		String phoneNumber = phoneField.getText().toString().replaceAll("\\D", "");
		if (phoneNumber.length() < 10)
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.login_error_invalid_phone_title)
					.setMessage(R.string.login_error_invalid_phone_message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		else
		{
			// Hide soft keyboard
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);

			// Validate username
			PassMarketConsumerAPI.validateUsername(phoneNumber, new ProgressDialogConnectionListener<ValidateUsernameResponse>(this)
			{
				@Override
				public void onCompleted(ValidateUsernameResponse response)
				{
					dismissProgressDialog();

					// A verified number goes to the password screen with no component. A valid but
					// unverified one adds LoginVerifyActivity, and an invalid one adds
					// LoginRegisterActivity; LoginPasswordActivity starts that component at once
					// from its onCreate.
					Intent intent = new Intent(LoginActivity.this, LoginPasswordActivity.class);
					intent.putExtra("phone_number", phoneNumber);
					intent.putExtra("login_provider", response.getProvider());
					if (!response.isVerified())
					{
						if (response.isValid())
							intent.putExtra("activity_component_name", new ComponentName(LoginActivity.this, LoginVerifyActivity.class));
						else
							intent.putExtra("activity_component_name", new ComponentName(LoginActivity.this, LoginRegisterActivity.class));
					}
					// Request code 1 is the one onActivityResult matches; the password screen
					// returns the consumer under "consumer".
					startActivityForResult(intent, 1);
				}
			})
					.start();
		}
	}

	// ----- ACTIVITY RESULT -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, including a cancel from the password screen, leaves this screen open
		// so another number can be tried.
		if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("consumer"))
		{
			// Login succeeded, so update the GCM registration if a sender ID is configured
			if (!TextUtils.isEmpty(getString(R.string.gcm_sender_id)))
				mainApp.registerGcm();

			finishWithConsumer(data.getParcelableExtra("consumer"));
		}
	}

	private void finishWithConsumer(PMConsumer consumer)
	{
		// Exactly one destination is taken, in this priority: pass download URL, component name,
		// prepared intent, then a result to the caller. finish runs in every case.
		if (getIntent().hasExtra("pass_download_url"))
		{
			IntentHelper.openPassUrl(this, getIntent().getStringExtra("pass_download_url"));
		}
		else if (getIntent().hasExtra("activity_component_name"))
		{
			Intent intent = new Intent();
			intent.setComponent((ComponentName) getIntent().getParcelableExtra("activity_component_name"));
			// consumer is null when onCreate found the user already authenticated, so no consumer
			// extra is added then. The launching intent's extras are copied in after it.
			if (consumer != null)
				intent.putExtra("consumer", consumer);
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		}
		else if (getIntent().hasExtra("activity_intent"))
		{
			Intent intent = getIntent().getParcelableExtra("activity_intent");
			// Unlike the branch above, this puts the extra even when consumer is null, as on the
			// already-authenticated path.
			intent.putExtra("consumer", consumer);
			startActivity(intent);
		}
		else
		{
			// We're here from an activity that opened the login
			Intent intent = new Intent();
			if (getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			// The caller gets RESULT_OK with its own extras echoed back; the consumer is not
			// included.
			setResult(RESULT_OK, intent);
		}

		finish();
	}

	// ----- MENU MANAGEMENT -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_cancel)
		{
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
