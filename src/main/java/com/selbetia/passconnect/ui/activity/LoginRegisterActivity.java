/*
 * Registers a new account for a phone number, or signs in with Facebook, and passes the outcome
 * back to whoever started this screen. The verify button sends a register request for the phone
 * number taken from the launching intent. On completion, a dialog leads to
 * LoginEnterVerificationActivity, and whatever that screen returns is copied into this screen's
 * own result before it finishes. The Facebook path instead returns the access token under
 * "facebook_token" with RESULT_OK. onActivityResult separates the two paths by the Facebook login
 * request code, so the shared callbackManager has to receive that code for the login button's
 * callback to run.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

public class LoginRegisterActivity extends BaseActivity {

    /**
     * Request code the Facebook SDK uses for its login activity; onActivityResult compares against
     * it so that Facebook results go to callbackManager and are not taken for the verification
     * screen's result.
     */
    private static final int facebookRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    /**
     * One instance per activity: the login button registers its callback here and onActivityResult
     * feeds results here, so both must use this same object.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_log_in_register);
        setContentView(R.layout.login_register_verify_activity);
        // Captured as final so the click handlers and the dialog below can reuse it; it is null if
        // the caller supplied no "phone_number" extra.
        final String phoneNumber = getIntent().getStringExtra("phone_number");

        LoginButton facebookLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // With an empty Facebook app id resource, the Facebook button is hidden and only the phone
        // registration path is left.
        if (TextUtils.isEmpty(getString(R.string.facebook_app_id))) {
            facebookLoginButton.setVisibility(View.GONE);
        } else {
            // Clears any current Facebook session before the button is set up, so pressing it
            // starts a fresh login.
            LoginManager.getInstance().logOut();
            facebookLoginButton.setReadPermissions(getResources().getStringArray(R.array.facebook_read_permissions));
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback());
        }

        ((TextView) findViewById(R.id.text_instructions)).setText(R.string.login_register_instructions);
        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsumerRegisterRequest consumerReq = new ConsumerRegisterRequest();
                consumerReq.setPrimaryPhone(phoneNumber);
                final Activity activity = LoginRegisterActivity.this;
                // The listener carries the error title and connection message resources for
                // failures; nothing is sent until start() is called on the returned object.
                PassMarketConsumerAPI.register(consumerReq, true, new ProgressDialogConnectionListener<Void>(activity, new ErrorHandler.General(activity, R.string.login_register_error_title, R.string.error_connection_message)) {
                    @Override
                    public void onCompleted(Void object) {
                        // The progress dialog is dismissed by hand before the confirmation dialog
                        // replaces it.
                        dismissProgressDialog();
                        // The dialog is not cancellable, so its only exit is OK, which always
                        // opens code entry.
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.login_verify_verification_sent_title)
                                .setMessage(activity.getString(R.string.login_verify_verification_sent_message, phoneNumber))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity, LoginEnterVerificationActivity.class);
                                        intent.putExtra("phone_number", phoneNumber);
                                        intent.putExtra("new_user", true);
                                        // Request code 1 only has to differ from
                                        // facebookRequestCode, because every other code falls to
                                        // the pass-through branch of onActivityResult.
                                        activity.startActivityForResult(intent, 1);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }).start();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a Facebook login result arriving with its SDK code goes to callbackManager,
        // which in turn calls FacebookCallback; a result from code entry (code 1) is passed on
        // unchanged with its code and data, and this screen closes.
        if (requestCode == facebookRequestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Receives the outcome of the login button; only onSuccess ends the activity, while cancel and
     * error leave this screen open.
     */
    private class FacebookCallback implements com.facebook.FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            finishWithToken(loginResult);
        }

        public void finishWithToken(LoginResult loginResult) {
            // Only the token string is returned; the caller reads it from the "facebook_token"
            // extra.
            String accessToken = loginResult.getAccessToken().getToken();
            Intent result = new Intent();
            result.putExtra("facebook_token", accessToken);
            setResult(RESULT_OK, result);
            finish();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    }

}
