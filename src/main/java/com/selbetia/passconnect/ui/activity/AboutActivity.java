/*
 * Shows an About screen with a title, an HTML page, a version label and a feedback button. The
 * title comes from the "title" intent extra or a string resource. The WebView loads the first HTML
 * asset found in a folder ("about", or the "folder_name" extra); with no such file it falls back
 * to a formatted string resource. The button opens an email draft whose subject carries platform,
 * version and consumer details.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbetia.toolkit.utils.iM3IntentHelper;
import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.smoothiefactory.passconnect.R;

import java.io.IOException;
import java.util.Locale;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);


        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        } else
            setTitle(R.string.title_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webview);

        String folderName = "about";
        if (getIntent().hasExtra("folder_name")) {
            folderName = getIntent().getStringExtra("folder_name");
        }

        String fileName = null;
        try {
            // Picks the first listed name ending in "html". An IOException is logged and handled
            // like an empty folder, which leads to the fallback text.
            String[] files = getAssets().list(folderName);
            for (String file : files) {
                if (file.endsWith("html")) {
                    fileName = file;
                    break;
                }
            }
        } catch (IOException e) {
            iM3Logger.infoThrowable(e);
        }

        if (fileName != null)
            webView.loadUrl("file:///android_asset/" + folderName + "/" + fileName);
        else {
            // The fallback page fills the about_text resource with the full app name, location and
            // markets strings, and wraps it in a minimal HTML body.
            webView.loadData("<html><body>"
                    + getString(R.string.about_text, getString(R.string.app_name_full), getString(R.string.about_based_in), getString(R.string.about_markets))
                    + "</body></html>", "text/html", null);
        }

        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = getString(R.string.feedback_email_address);
                String emailSubject = getString(R.string.feedback_email_subject);
                String emailBody = getString(R.string.feedback_email_body);

                // The subject is formatted only when it contains a %s placeholder, which is
                // replaced by the full app name.
                if (emailSubject.contains("%s")) {
                    emailSubject = String.format(Locale.getDefault(), emailSubject, getString(R.string.app_name_full));
                }

                // With subject S, Android release R, version name V and consumer id C, the result
                // is "S (Android, vR, vV, C)". When the id is missing or empty, the ", C" part is
                // left out.
                emailSubject += " (Android, v" + Build.VERSION.RELEASE;
                emailSubject += ", v" + iM3VersionHelper.getVersionName(AboutActivity.this);
                String restaurantId = mainApp.getPreferences().getString("consumer_id", null);
                if (!TextUtils.isEmpty(restaurantId)) {
                    emailSubject += ", " + restaurantId;
                }
                emailSubject += ")";

                startActivity(iM3IntentHelper.createEmailIntent(emailAddress, emailSubject, emailBody));
            }
        });

        TextView versionTextView = (TextView) findViewById(R.id.text_version);
        // The label puts the app version name and the Android release side by side, for example
        // "vV (Android vR)".
        versionTextView.setText("v" + iM3VersionHelper.getVersionName(this) + " (Android v" + Build.VERSION.RELEASE + ")");
    }
}
