/*
 * A link span that, when tapped, can first resolve a short link through a HEAD request on a
 * background task, then opens the resulting URL. The tap decides whether to resolve and shows a
 * progress dialog if so. The background step reads the Location header, and the UI-thread step
 * closes the dialog and routes the URL either to the in-app wallet screen or to a general view
 * intent.
 */
package com.selbetia.passconnect.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.style.URLSpan;
import android.view.View;

import com.selbetia.passconnect.ui.PMProgressDialog;
import com.selbetia.passconnect.ui.activity.WalletListActivity;
import com.selbetia.passconnect.utils.NetHelper;
import com.selbetia.toolkit.utils.iM3IntentHelper;
import com.selbetia.toolkit.utils.iM3Logger;

import java.util.Locale;

import org.apache.http.Header;

public class PassMarketURLSpan extends URLSpan
{
    /**
     * Shared between the tap and the background task's callback; it stays null when no resolution
     * was needed.
     */
    ProgressDialog progressDialog = null;

    public PassMarketURLSpan(String url)
    {
        super(url);
    }

    @Override
    public void onClick(@NonNull final View view)
    {
        // The match is a case-insensitive substring test, so these host names count wherever they
        // appear in the URL, including in the path or query.
        final boolean shouldResolve = getURL().toLowerCase(Locale.US).contains("bit.ly") || getURL().toLowerCase(Locale.US).contains("shortlink.example") ||
                getURL().toLowerCase(Locale.US).contains("//l.loyaltyhub.example") || getURL().toLowerCase(Locale.US).contains("//stagel.loyaltyhub.example");

        if (shouldResolve)
        {
            progressDialog = PMProgressDialog.createAndShow(view.getContext());
        }

        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String url = getURL();

                if (shouldResolve)
                {
                    try
                    {
                        // Follow the short link's redirect target
                        Header[] headers = NetHelper.head(url).getHeaders("Location");

                        if (headers.length > 0)
                        {
                            url = headers[0].getValue();
                            iM3Logger.info("Resolved from bit.ly: " + url);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return url;
            }

            @Override
            protected void onPostExecute(String url)
            {
                if (progressDialog != null)
                {
                    // The dialog is cancelled and cleared only while showing; one that was already
                    // dismissed is left referenced.
                    if (progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                }

                if (url.toLowerCase(Locale.US).contains("loyaltyhub.example") && !url.toLowerCase(Locale.US).matches(".*?loyaltyhub.example/?$") &&
                    !url.toLowerCase(Locale.US).contains("loyaltyhub.example/consumer/profile") &&
                    !url.toLowerCase(Locale.US).contains("loyaltyhub.example/pass/link"))
                {
                    Intent intent = new Intent(view.getContext(), WalletListActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // The screen receives the same flag it gets for a scanned code.
                    intent.putExtra("triggered_by_scan", true);

                    view.getContext().startActivity(intent);
                }
                else
                {
                    view.getContext().startActivity(iM3IntentHelper.createViewIntent(url));
                }
            }
        }.execute();
    }
}
