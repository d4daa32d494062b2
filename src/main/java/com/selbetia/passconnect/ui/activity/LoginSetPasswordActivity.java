/*
 * Lets the user choose a password after a verification code has been entered, either completing a
 * new account or resetting an existing account's password. The phone number, code and new_user
 * flag come from the launching intent. The flag picks both the instruction texts and which API
 * call is made. submitPassword is the single entry point for both the Go key on the second field
 * and the log-in button: it checks the input locally, then sends a SetPasswordRequest holding the
 * password and code. On completion it returns the typed password to the caller in a "password"
 * extra with RESULT_OK.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.request.SetPasswordRequest;
import com.selbetia.passconnect.ui.LoginFontTextWatcher;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

public class LoginSetPasswordActivity extends BaseActivity {

    /**
     * Set once in onCreate from the launching intent and read later by submitPassword.
     */
    private String phoneNumber;
    private String verificationCode;
    private boolean newUser;
    private EditText passwordEdit1;
    private EditText passwordEdit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_log_in_register);
        setContentView(R.layout.login_set_password_activity);

        phoneNumber = getIntent().getStringExtra("phone_number");
        verificationCode = getIntent().getStringExtra("verification_code");
        // A missing extra counts as a new user, which sends the request through verify instead of
        // resetPassword.
        newUser = getIntent().getBooleanExtra("new_user", true);

        TextView instructions1 = (TextView) findViewById(R.id.text_instructions_1);
        TextView instructions2 = (TextView) findViewById(R.id.text_instructions_2);
        if (newUser) {
            instructions1.setText(R.string.login_set_password_instructions_1);
            instructions2.setText(R.string.login_set_password_instructions_2);
        } else {
            instructions1.setText(R.string.login_set_password_instructions_new_1);
            instructions2.setText(R.string.login_set_password_instructions_new_2);
        }

        passwordEdit1 = (EditText) findViewById(R.id.text_password_1);
        passwordEdit2 = (EditText) findViewById(R.id.text_password_2);
        passwordEdit1.addTextChangedListener(new LoginFontTextWatcher(passwordEdit1));
        passwordEdit2.addTextChangedListener(new LoginFontTextWatcher(passwordEdit2));
        passwordEdit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false for any other action leaves it to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitPassword();
                    return true;
                } else {
                    return false;
                }
            }
        });
        findViewById(R.id.btn_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    /**
     * Checks run in order, length first and then match. Example: "abc" twice gives too short;
     * "abcdef" and "abcdeg" give mismatch; "abcdef" twice sends the request. Zero works as "no
     * error" because Android resource ids are never zero.
     */
    final void submitPassword() {
        final String password = passwordEdit1.getText().toString();
        String password2 = passwordEdit2.getText().toString();
        int errorRes = 0;
        if (password.length() < 6) {
            errorRes = R.string.login_set_password_error_too_short;
        } else if (!password.equals(password2)) {
            errorRes = R.string.login_set_password_error_mismatch;
        }
        if (errorRes != 0) {
            // OK only closes the dialog; both fields keep what was typed so the user can correct
            // them.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.login_register_error_title)
                    .setMessage(errorRes)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // The password and verification code go in the request body; the phone number is
            // passed separately as the first argument of the API call.
            SetPasswordRequest request = new SetPasswordRequest().setPassword(password).setCode(verificationCode);
            final Activity activity = this;
            ProgressDialogConnectionListener<Void> listener = new ProgressDialogConnectionListener<Void>(this, new ErrorHandler.General(activity, R.string.login_register_error_title, R.string.error_connection_message)) {
                @Override
                public void onCompleted(Void object) {
                    finishWithPassword(object);
                }

                // The password returned comes from the final local captured before the request,
                // not from the response, which is Void.
                public void finishWithPassword(Void object) {
                    dismissProgressDialog();
                    Intent result = new Intent();
                    result.putExtra("password", password);
                    setResult(RESULT_OK, result);
                    finish();
                }
            };
            // The soft keyboard is hidden before the request starts.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit1.getWindowToken(), 0);
            // Both branches share the same request and listener, so the result handling is the
            // same for new users and password resets.
            if (newUser) {
                PassMarketConsumerAPI.verify(phoneNumber, request, listener).start();
            } else {
                PassMarketConsumerAPI.resetPassword(phoneNumber, request, listener).start();
            }
        }
    }


}
