/*
 * Lets a signed-in user of a loyalty build share a referral link for their loyalty pass and see
 * their referral counts. onCreate loads the pass from preferences and closes the screen when there
 * is none. The share button uses a per-pass link cached in preferences, and fetches and caches it
 * from the API on a cache miss. Each onStart asks the API for fresh referral info and uses it to
 * show or hide the join and transaction sections and fill in their counts.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMReferralInfo;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.toolkit.utils.iM3IntentHelper;
import com.smoothiefactory.passconnect.R;

import java.util.HashMap;
import java.util.Map;

public class ReferActivity extends SideNavActivity {

    // ==============================================================================================
    // Fields
    // ==============================================================================================

    SharedPreferences prefs = mainApp.getPreferences();

    PMConsumerPass pass;
    /**
     * Maps pass id to referral link. It is saved as JSON under "refer_links" every time a link is
     * added.
     */
    Map<String, String> referLinks;

    /**
     * Passed negated to the listener, so its second argument is true only until the first
     * successful load.
     */
    boolean referralInfoLoaded = false;

    TextView acceptedInvitesView, activeInvitesView;

    // ==============================================================================================
    // Events
    // ==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // redirect if signed out
        if (!PassMarketConsumerAPI.isAuthenticated()) {
            // Returning here skips all setup for the rest of onCreate.
            redirectToLogin(ReferActivity.class);
            return;
        }

        // Other build types never set pass, so the screen finishes below.
        if (BuildConfig.appType == AppType.LOYALTY) {
            String loyaltyPassJson = prefs.getString("loyalty_pass", null);
            pass = loyaltyPassJson != null ? new Gson().fromJson(loyaltyPassJson, PMConsumerPass.class) : null;
        }

        if (pass == null) {
            finish();
            return;
        }

        String referLinksJson = prefs.getString("refer_links", null);
        // The TypeToken carries the generic Map<String, String> type, which Gson cannot recover
        // from a plain class.
        if (referLinksJson != null)
            referLinks = new Gson().fromJson(referLinksJson, new TypeToken<Map<String, String>>() {
            }.getType());

        // Covers a missing preference or stored JSON that parses to null, so referLinks is
        // non-null afterwards.
        if (referLinks == null)
            referLinks = new HashMap<>();

        setContentView(R.layout.refer_activity);
        setTitle(R.string.title_refer);

        TextView messageView = (TextView) findViewById(R.id.text_message);
        messageView.setText(R.string.refer_footer);
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_refer, 0, 0);

        acceptedInvitesView = (TextView) findViewById(R.id.text_accepted_invites);
        activeInvitesView = (TextView) findViewById(R.id.text_active_invites);

        findViewById(R.id.btn_refer_a_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = referLinks.get(pass.getPassId());

                if (link != null) {
                    shareLink(link);
                } else {
                    // On completion the link is cached in memory and persisted with apply, which
                    // writes in the background, then shared. Later taps skip the request.
                    PassMarketConsumerAPI.getReferralLink(pass.getPassId(), new ProgressDialogConnectionListener<String>(ReferActivity.this) {
                        @Override
                        public void onCompleted(String link) {
                            dismissProgressDialog();
                            referLinks.put(pass.getPassId(), link);
                            prefs.edit().putString("refer_links", new Gson().toJson(referLinks)).apply();
                            shareLink(link);
                        }
                    }).start();
                }
            }
        });
    }

    private void shareLink(String link) {
        startActivity(iM3IntentHelper.createShareIntent(link, pass.getDescription(), getString(R.string.refer_share_title)));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // redirect if signed out
        if (!PassMarketConsumerAPI.isAuthenticated()) {
            redirectToLogin(ReferActivity.class);
            return;
        }

        // onStart runs each time the screen becomes visible, for example after returning from the
        // share sheet, so the counts refresh every time.
        PassMarketConsumerAPI.getReferralInfo(pass.getPassId(), new ProgressDialogConnectionListener<PMReferralInfo>(this, !referralInfoLoaded) {
            @Override
            public void onCompleted(PMReferralInfo info) {
                dismissProgressDialog();
                referralInfoLoaded = true;

                // show sections based on allowed feature
                int joinReferralVisibility = info.isJoinReferralEnabled() ? View.VISIBLE : View.GONE;
                findViewById(R.id.layout_accepted_invites).setVisibility(joinReferralVisibility);
                findViewById(R.id.text_accepted_invites_title).setVisibility(joinReferralVisibility);
                findViewById(R.id.text_accepted_invites_instructions).setVisibility(joinReferralVisibility);

                int transactionReferralVisibility = info.isTransactionReferralEnabled() ? View.VISIBLE : View.GONE;
                findViewById(R.id.layout_active_invites).setVisibility(transactionReferralVisibility);
                findViewById(R.id.text_active_invites_title).setVisibility(transactionReferralVisibility);
                findViewById(R.id.text_active_invites_instructions).setVisibility(transactionReferralVisibility);

                // check max allowed and format details accordingly
                String acceptedInvitesText = String.valueOf(info.getReferralJoinCount());
                String activeInvitesText = String.valueOf(info.getReferralTransactionCount());

                if (info.getReferralMaxAllowed() != null) {
                    acceptedInvitesText += "/" + info.getReferralMaxAllowed();
                    activeInvitesText += "/" + info.getReferralMaxAllowed();
                }

                // texts longer than 5 characters break the line after the slash
                String acceptedInvites = acceptedInvitesText.length() > 5
                        ? acceptedInvitesText.replace("/", "/\n")
                        : acceptedInvitesText;

                String activeInvites = activeInvitesText.length() > 5
                        ? activeInvitesText.replace("/", "/\n")
                        : activeInvitesText;

                acceptedInvitesView.setText(acceptedInvites);
                activeInvitesView.setText(activeInvites);
            }
        }).start();
    }
}
