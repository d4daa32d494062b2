/*
 * Shows the signed-in user's favorite accounts in a list and reloads them from the server when the
 * screen is created and whenever it receives a new intent. Each reload replaces the adapter's
 * contents and also pushes the accounts into the shared application object as geofences, favorite
 * IDs and the account list. Results from screens started from here update the list in place: an
 * account that comes back marked not favorite is removed, and a completed login can trigger a pass
 * purchase. Resuming without authentication redirects to login, and loading is skipped in that
 * state.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.ui.DividerItemDecoration;
import com.selbetia.passconnect.ui.adapter.FavoritesAdapter;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

import java.util.Arrays;

public class FavoritesActivity extends SideNavActivity {
    /**
     * Shared by the list, the result handler and the reload callback, so all three work on the
     * same adapter created in onCreate.
     */
    FavoritesAdapter adapter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites_activity);
        setTitle(R.string.title_favorites);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.drawable.list_divider));

        // The adapter is set on the view before the first load, so the server callback only has to
        // fill it.
        adapter = new FavoritesAdapter(this);
        recyclerView.setAdapter(adapter);

        loadFavorites();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        loadFavorites();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 201 only acts on result code 301, which carries an account and its favorite
        // flag; any other result code for 201 leaves the list unchanged.
        switch (requestCode) {
            case 201:
                switch (resultCode) {
                    case 301:
                        final PMAccount account = data.getParcelableExtra("account");
                        final boolean isFavorite = data.getBooleanExtra("is_favorite", false);
                        // Only an account reported as not favorite is removed; one still favorite
                        // stays, and a missing flag counts as not favorite, so that account is
                        // removed.
                        if (!isFavorite) {
                            adapter.removeAccount(account);
                        }
                        break;
                }
                break;

            case 202:
                // Login started by a coupon's "use now": create the pass once signed in.
                if (resultCode == RESULT_OK) {
                    adapter.purchasePass((PMSearchPassTemplate) data.getParcelableExtra("template"));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a session lost while another screen was in front sends the
        // user to login, passing this class to redirectToLogin.
        if (!PassMarketConsumerAPI.isAuthenticated()) {
            redirectToLogin(FavoritesActivity.class);
        }
    }

    /**
     * Reloads favorites from the server; it does nothing when not authenticated.
     */
    private void loadFavorites() {
        // Without authentication nothing is requested and the list keeps whatever it already
        // shows.
        if (PassMarketConsumerAPI.isAuthenticated()) {
            PassMarketConsumerAPI.getFavoriteAccounts(mainApp.getAgencyId(), new ProgressDialogConnectionListener<PMAccount[]>(this, new ErrorHandler.Authorization(this)) {
                @Override
                public void onCompleted(final PMAccount[] result) {
                    showAccounts(result);
                }

                public void showAccounts(final PMAccount[] accounts) {
                    dismissProgressDialog();

                    // Account IDs are collected in the same order as the server array; an empty
                    // result clears the list and stores an empty favorites array.
                    final String[] oldFavorites = new String[accounts.length];

                    // Clearing first makes a reload replace the list instead of appending to it,
                    // and a single notifyDataSetChanged after the loop redraws it once.
                    adapter.clear();
                    for (int i = 0; i < accounts.length; i++) {
                        adapter.addAccount(accounts[i]);
                        oldFavorites[i] = accounts[i].getAccountId();
                    }
                    adapter.notifyDataSetChanged();

                    // The shared application state is updated only after the list, from the same
                    // array, so the screen and the app hold the same accounts.
                    mainApp.addAccountsGeofences(accounts);
                    mainApp.setFavorites(oldFavorites);
                    mainApp.setAccounts(Arrays.asList(accounts));
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed when the activity goes away, since a dialog still showing then
        // would outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
