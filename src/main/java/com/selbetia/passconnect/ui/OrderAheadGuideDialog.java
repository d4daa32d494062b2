/*
 * A dialog fragment with no arguments that shows a guide layout. Its start-shopping button only
 * dismisses the dialog. Building the view also sets the "did_show_order_ahead_guide" preference to
 * true, so the flag is recorded whether or not the button is tapped.
 */
package com.selbetia.passconnect.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetia.passconnect.MainApp;
import com.smoothiefactory.passconnect.R;

public class OrderAheadGuideDialog extends DialogFragment {

    public static OrderAheadGuideDialog newInstance() {
        return new OrderAheadGuideDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_ahead_guide_dialog, container);

        root.findViewById(R.id.btn_start_shopping).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        // This runs on every view creation, including recreation. apply saves the value without
        // blocking the UI thread.
        MainApp.getInstance().getPreferences().edit()
                .putBoolean("did_show_order_ahead_guide", true)
                .apply();

        return root;
    }
}
