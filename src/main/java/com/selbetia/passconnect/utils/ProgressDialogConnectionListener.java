/*
 * Lets several connection listeners in one activity share a single progress dialog. A static map
 * keeps, per activity, the dialog and the set of listeners currently showing progress. The dialog
 * opens when the first listener starts; it is dismissed, and the entry dropped, when the last
 * listener cancels, fails or dismisses. Completion is left to subclasses, which must call
 * dismissProgressDialog themselves for the shared set to shrink.
 */
package com.selbetia.passconnect.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.ui.PMProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class ProgressDialogConnectionListener<T> implements PMConnectionListener<T> {

    private static class Info {
        private Set<ProgressDialogConnectionListener> listeners = new HashSet<>();
        private ProgressDialog dialog;

        public Info(Activity activity) {
            this.dialog = new PMProgressDialog(activity);
        }

        public Set<ProgressDialogConnectionListener> getListeners() {
            return listeners;
        }

        public ProgressDialog getDialog() {
            return dialog;
        }
    }

    private final Activity activity;
    private final ErrorHandler errorHandler;
    private final boolean showProgress;

    /**
     * Static and keyed by activity, so all listeners of one activity see the same Info. An entry,
     * and the activity it holds, stays referenced until the last listener in its set dismisses.
     */
    private static HashMap<Activity, Info> infoMap = new HashMap<>();

    public ProgressDialogConnectionListener(Activity activity) {
        this(activity, true, new ErrorHandler.General(activity));
    }

    public ProgressDialogConnectionListener(Activity activity, boolean showProgress) {
        this(activity, showProgress, new ErrorHandler.General(activity));
    }

    public ProgressDialogConnectionListener(Activity activity, ErrorHandler errorHandler) {
        this(activity, true, errorHandler);
    }

    public ProgressDialogConnectionListener(Activity activity, boolean showProgress, ErrorHandler errorHandler) {
        this.showProgress = showProgress;
        this.activity = activity;
        this.errorHandler = errorHandler;
    }

    protected void showProgressDialog() {
        Info info = infoMap.get(activity);
        if (info == null) {
            info = new Info(activity);
            infoMap.put(activity, info);
        }

        // Because this is a set, repeated show calls by one listener count once, so a single
        // dismiss releases it.
        info.getListeners().add(this);

        ProgressDialog dialog = info.getDialog();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissProgressDialog() {
        Info info = infoMap.get(activity);
        if (info != null) {
            info.getListeners().remove(this);

            // Only the last remaining listener closes the dialog; with two listeners running, the
            // first to finish leaves it showing.
            if (info.getListeners().isEmpty()) {
                ProgressDialog dialog = info.getDialog();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                infoMap.remove(activity);
            }
        }
    }

    @Override
    public void onStarted(PMConnection<T> source) {
        // With showProgress false the listener never joins the set, so its later dismiss leaves
        // the other listeners' dialog alone.
        if (showProgress) {
            showProgressDialog();
        }
    }

    @Override
    public void onCanceled() {
        dismissProgressDialog();
    }

    @Override
    public void onFailed(PMError error) {
        dismissProgressDialog();

        // The progress dialog is dismissed before the error handler runs, so it is already gone
        // when the error is handled.
        if (errorHandler != null) {
            errorHandler.handleError(error);
        }
    }

    protected Activity getActivity() {
        return activity;
    }
}
