/*
 * Asks for the password of a known phone number. When the provider extra is FACEBOOK and an app id
 * is configured, it shows only the Facebook login button instead. Both paths go through
 * LoginHelper and end in finishWithConsumer, which returns the PMConsumer to the caller as a
 * RESULT_OK result. onCreate may also start at once a verify or register component passed in by
 * LoginActivity. onActivityResult turns what those screens, or the forgot-password chain, send
 * back (a password or a Facebook token) into a login attempt, or closes this screen.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.request.ConsumerLoginExternalRequest;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.ui.LoginFontTextWatcher;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.LoginHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

/**
 * This activity requests a password
 */
public class LoginPasswordActivity extends BaseActivity
{
	/**
	 * The request code the Facebook SDK uses when its login activity returns. onActivityResult
	 * compares against it to route those results to callbackManager instead of handling them as
	 * its own.
	 */
	private static final int facebookRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

	/**
	 * Created per instance. The Facebook button registers its callback here, and results reach it
	 * only through onActivityResult.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();
	/**
	 * Package-private so the anonymous listeners and callbacks can read it.
	 */
	String phoneNumber;
	private EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_log_in_register);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.login_password_activity);

		phoneNumber = getIntent().getStringExtra("phone_number");
		PMTypes.ProviderType provider = (PMTypes.ProviderType) getIntent().getSerializableExtra("login_provider");

		passwordField = (EditText) findViewById(R.id.text_password);
		passwordField.addTextChangedListener(new LoginFontTextWatcher(passwordField));

		LoginButton fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
		Button forgotPasswordButton = (Button) findViewById(R.id.btn_forgot_password);
		Button loginButton = (Button) findViewById(R.id.btn_log_in);

		// Facebook mode needs both a non-empty facebook_app_id resource and a FACEBOOK provider
		// from the validation response. Otherwise the password form is used, even for a FACEBOOK
		// provider when no app id is configured.
		boolean isFBRequested = !TextUtils.isEmpty(getString(R.string.facebook_app_id)) && provider == PMTypes.ProviderType.FACEBOOK;

		if (isFBRequested)
		{
			// Set view visibilities
			forgotPasswordButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			passwordField.setVisibility(View.GONE);

			// Log out any previous sessions
			LoginManager.getInstance().logOut();

			// If Facebook is requested, set permissions and callback
			fbLoginButton.setReadPermissions(getResources().getStringArray(R.array.facebook_read_permissions));
			fbLoginButton.registerCallback(callbackManager, new FacebookCallback());
		}
		else
		{
			fbLoginButton.setVisibility(View.GONE);

			forgotPasswordButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					requestPasswordReset();
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					logIn();
				}
			});

			// Labels the keyboard action like the login button; the listener below handles that
			// same GO action.
			passwordField.setImeActionLabel(getString(R.string.login_button_log_in), EditorInfo.IME_ACTION_GO);
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_GO)
					{
						logIn();
						return true;
					}

					return false;
				}
			});
		}

		// If we are being opened with a component name already, launch it!
		ComponentName componentName = getIntent().getParcelableExtra("activity_component_name");
		// LoginActivity sets this extra for numbers that are not yet verified. The component gets
		// only the phone number, and its result comes back under request code 1 while this screen
		// stays underneath.
		if (componentName != null)
		{
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.putExtra("phone_number", phoneNumber);
			startActivityForResult(intent, 1);
		}
	}

	// ----- ACTIVITY RESULT -----------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Facebook results are routed first. After that, an OK result carrying a password or token
		// starts a login and returns. Anything else under request code 1, including a cancel from
		// the component started in onCreate, finishes this screen too, so LoginActivity sees a
		// non-OK result. Request code 2 from the reset flow without either extra leaves it open.
		if (requestCode == facebookRequestCode)
		{
			// Use the Facebook callback manager 
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		else if (resultCode == RESULT_OK && data != null)
		{
			// See if the return data has a password, log in with it if so
			String password = data.getStringExtra("password");
			if (!TextUtils.isEmpty(password))
			{
				// Writing the password into the field lets logIn reuse its empty check and request
				// building.
				passwordField.setText(password);
				logIn();
				return;
			}

			// A returned token takes the same external login path as the button callback.
			if (data.hasExtra("facebook_token"))
			{
				loginWithFacebookToken(data.getStringExtra("facebook_token"));
				return;
			}

			// Else, continue with method
		}

		// If we are being opened with a component name already, and this is the result
		if (requestCode == 1)
			finish();
	}

	// ----- NAV BTNS ------------------------------------------------------------------------------------------------------------------------------------------------------------------

	final void requestPasswordReset() // Inner classes in this class need to access this method
	{
		// Hide soft keyboard
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

		// Request password change
		ErrorHandler.General errorHandler = new ErrorHandler.General(this, R.string.login_register_error_title, R.string.error_connection_message);
		// On success, a non-cancelable dialog makes OK the only way on. OK opens code entry as an
		// existing user under request code 2.
		PassMarketConsumerAPI.forgotPassword(phoneNumber, true, new ProgressDialogConnectionListener<Void>(this, errorHandler)
		{
			@Override
			public void onCompleted(Void aVoid)
			{
				dismissProgressDialog();

				new AlertDialog.Builder(LoginPasswordActivity.this)
						.setTitle(R.string.login_verify_verification_sent_title)
						.setMessage(LoginPasswordActivity.this.getString(R.string.login_verify_verification_sent_message, phoneNumber))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// new_user false marks this as a reset. The chain comes back
								// through LoginEnterVerificationActivity, whose OK result arrives
								// in onActivityResult under request code 2.
								Intent intent = new Intent(LoginPasswordActivity.this, LoginEnterVerificationActivity.class);
								intent.putExtra("phone_number", phoneNumber);
								intent.putExtra("new_user", false);
								startActivityForResult(intent, 2);
							}
						})
						.setCancelable(false)
						.show();
			}
		})
				.start();
	}

	/**
	 * An empty field shows an error dialog and sends nothing. Otherwise phone and password go into
	 * a ConsumerLoginRequest, and a success hands the consumer to finishWithConsumer.
	 */
	final void logIn() // Inner classes in this class need to access this method
	{
		// Verify password
		if (TextUtils.isEmpty(passwordField.getText()))
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.login_error_invalid_password_title)
					.setMessage(R.string.login_error_invalid_password_message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		else
		{
			// Make login request
			ConsumerLoginRequest loginRequest = new ConsumerLoginRequest();
			loginRequest.setPrimaryPhone(phoneNumber);
			loginRequest.setPassword(passwordField.getText().toString());

			// Hide soft keyboard
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

			LoginHelper.logIn(this, loginRequest, new ProgressDialogConnectionListener<PMConsumer>(LoginPasswordActivity.this)
			{
				@Override
				public void onCompleted(PMConsumer consumer)
				{
					finishWithConsumer(consumer);
				}
			})
					.start();
		}
	}

	private void loginWithFacebookToken(String token)
	{
		// If we have a token, try and log in with it
		ConsumerLoginExternalRequest request = new ConsumerLoginExternalRequest(PMTypes.ProviderType.FACEBOOK, token);

		// Shared by the button callback and a facebook_token result; the token is tagged as
		// FACEBOOK in the external login request.
		LoginHelper.logInExternal(this, request, new ProgressDialogConnectionListener<PMConsumer>(this)
		{
			@Override
			public void onCompleted(PMConsumer consumer)
			{
				dismissProgressDialog();
				finishWithConsumer(consumer);
			}
		})
				.start();
	}

	/**
	 * Returns the consumer to LoginActivity, whose onActivityResult accepts only request code 1,
	 * RESULT_OK and a consumer extra; all three are met when LoginActivity started this screen.
	 */
	private void finishWithConsumer(PMConsumer consumer)
	{
		Intent intent = new Intent();
		intent.putExtra("consumer", consumer);
		setResult(RESULT_OK, intent);
		finish();
	}

	// ----- FACEBOOK LOGIN ------------------------------------------------------------------------------------------------------------------------------------------------------------

	private class FacebookCallback implements com.facebook.FacebookCallback<LoginResult>
	{
		@Override
		public void onSuccess(LoginResult loginResult)
		{
			// The SDK calls this once callbackManager has been fed the result in onActivityResult;
			// only the token string is passed on.
			loginWithFacebookToken(loginResult.getAccessToken().getToken());
		}

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onError(FacebookException error)
		{
		}
	}
}
