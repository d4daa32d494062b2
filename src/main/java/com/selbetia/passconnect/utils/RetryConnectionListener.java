/*
 * Adds a timeout to the shared progress dialog: 20 seconds after a connection starts, a dialog
 * offers to retry it. Choosing retry calls retry on the connection saved in onStarted and restarts
 * the 20-second timer. Completion, failure and cancellation stop the timer and dismiss any open
 * retry dialog.
 */
package com.selbetia.passconnect.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMError;
import com.smoothiefactory.passconnect.R;

import java.util.Timer;
import java.util.TimerTask;

public class RetryConnectionListener<Model> extends ProgressDialogConnectionListener<Model> {
    private Timer timer = null;
    PMConnection<Model> connection = null;
    private AlertDialog retryDialog = null;

    public RetryConnectionListener(Activity activity) {
        super(activity);
    }

    public RetryConnectionListener(Activity activity, ErrorHandler errorHandler) {
        super(activity, errorHandler);
    }

    /**
     * Each call cancels any earlier Timer before making a new one, so only the latest timer
     * fires its dialog.
     */
    final void startTimeout() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The TimerTask runs on the Timer's background thread, so showing the dialog is posted to
        // the activity's UI thread. 20000 ms is the 20-second timeout.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetryDialog();
                    }
                });
            }
        }, 20000);
    }

    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
    }

    /**
     * Stored in retryDialog so cancelTimeout can dismiss it. The negative button has no listener,
     * so it only closes the dialog and does not restart the timer.
     */
    final void showRetryDialog() {
        retryDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_interface_timeout_title)
                .setMessage(R.string.user_interface_timeout_message)
                .setPositiveButton(R.string.user_interface_timeout_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connection.retry();
                        startTimeout();
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    @Override
    public void onStarted(PMConnection<Model> source) {
        super.onStarted(source);

        // connection must be set before the timer can fire, because the retry button calls retry
        // on it.
        this.connection = source;
        startTimeout();
    }

    @Override
    public void onCanceled() {
        super.onCanceled();

        cancelTimeout();
    }

    @Override
    public void onFailed(PMError error) {
        super.onFailed(error);

        cancelTimeout();
    }

    @Override
    public void onCompleted(Model result) {
        // Calls dismissProgressDialog directly, because the parent leaves onCompleted to
        // subclasses.
        dismissProgressDialog();

        cancelTimeout();
    }
}
