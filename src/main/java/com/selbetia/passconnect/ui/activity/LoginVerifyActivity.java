/*
 * Resends a verification code to a phone number and then moves the user on to code entry. It uses
 * the same layout as the registration screen, but its button calls resendVerification instead of
 * register. On completion, an uncancellable dialog confirms the send and opens
 * LoginEnterVerificationActivity. Whatever that screen returns is copied into this screen's
 * result, whatever its request code or outcome, and this screen finishes, so the caller sees the
 * code-entry outcome directly.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

public class LoginVerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_log_in_register);
        setContentView(R.layout.login_register_verify_activity);
        final String phoneNumber = getIntent().getStringExtra("phone_number");
        ((TextView) findViewById(R.id.text_instructions)).setText(R.string.login_verify_instructions);
        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsumerRegisterRequest consumerReq = new ConsumerRegisterRequest();
                consumerReq.setPrimaryPhone(phoneNumber);
                final Activity activity = LoginVerifyActivity.this;

                // The phone number is passed directly; the listener carries the error title and
                // connection message resources, and start() sends the request.
                PassMarketConsumerAPI.resendVerification(phoneNumber, true, new ProgressDialogConnectionListener<Void>(activity, new ErrorHandler.General(activity, R.string.login_register_error_title, R.string.error_connection_message)) {
                    @Override
                    public void onCompleted(Void object) {
                        // The progress dialog is dismissed before the confirmation dialog is
                        // shown.
                        dismissProgressDialog();
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.login_verify_verification_sent_title)
                                .setMessage(activity.getString(R.string.login_verify_verification_sent_message, phoneNumber))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity, LoginEnterVerificationActivity.class);
                                        intent.putExtra("phone_number", phoneNumber);
                                        // Code entry is flagged as for a new user, the same as on
                                        // the registration screen.
                                        intent.putExtra("new_user", true);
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
        // There is no request code check: any result, including a cancel from the back button,
        // ends this screen with the same code and data.
        setResult(resultCode, data);
        finish();
    }
}
