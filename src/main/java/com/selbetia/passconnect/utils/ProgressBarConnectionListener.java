/*
 * Shows a progress bar while a connection runs and hides it on completion, failure or
 * cancellation.
 */
package com.selbetia.passconnect.utils;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;

import java.lang.ref.WeakReference;

public class ProgressBarConnectionListener<T> implements PMConnectionListener<T> {
    /**
     * Held weakly so a pending connection does not keep the bar or its view hierarchy alive. Each
     * callback does nothing once the bar has been collected.
     */
    private WeakReference<ProgressBar> progressBarRef;

    public ProgressBarConnectionListener(@NonNull ProgressBar progressBar) {
        this.progressBarRef = new WeakReference<>(progressBar);
    }

    @Override
    public void onStarted(PMConnection<T> source) {
        if (progressBarRef.get() != null) {
            progressBarRef.get().setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE also releases the bar's layout space.
     */
    @Override
    public void onCanceled() {
        if (progressBarRef.get() != null) {
            progressBarRef.get().setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailed(PMError error) {
        if (progressBarRef.get() != null) {
            progressBarRef.get().setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompleted(T result) {
        if (progressBarRef.get() != null) {
            progressBarRef.get().setVisibility(View.GONE);
        }
    }
}
