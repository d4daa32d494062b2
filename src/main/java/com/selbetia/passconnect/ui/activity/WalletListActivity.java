/*
 * Lists the installed passes grouped by organization and imports new passes from view intents,
 * scan results or a recent browser history entry. At creation a background task reads every stored
 * pass directory. Back on the UI thread it groups the passes into PassAccount rows, dismisses the
 * splash dialog, starts relevance registration and acts on the launching intent. AsyncPassLoader
 * turns a URI into a verified Pass, then installs it, adds it to the list and opens it, or shows
 * one of three dialogs chosen by error code. The splash dialog, progress dialog and selected
 * account are shared between lifecycle callbacks and these tasks.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.ui.PMProgressDialog;
import com.selbetia.passconnect.utils.AsyncTaskResult;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.passconnect.utils.NetHelper;
import com.selbetia.toolkit.utils.iM3Logger;
import com.smoothiefactory.passconnect.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The fields are read and written both by lifecycle callbacks and by the UI-thread callbacks of
 * the background tasks started here. Nulling a dialog field after dismissing it is how each site
 * knows the work is already done.
 */
public class WalletListActivity extends SideNavActivity
{
    /**
     * Created in onCreate, added in onStart and removed in onStop, so it only receives pass
     * callbacks while the activity is visible.
     */
    private MainApp.OnConsumerPassesLoadedListener passesListener;
    /**
     * One row per distinct organization name. Each row owns a mutable list of that organization's
     * passes.
     */
    PassAccountArrayAdapter accountAdapter;
    /**
     * Set when an account row is tapped or a pass is installed. onStart re-checks its passes
     * against storage and then clears it, so the check runs once per selection.
     */
    PassAccount selectedAccount;
    /**
     * Non-null only while the splash is showing. Dismissal happens in the first-launch history
     * handler, the non-first-launch branch or onStop, and each site nulls the field so the others
     * skip it.
     */
    Dialog splashDialog = null;

    /**
     * Shared by all AsyncPassLoader instances. A new loader dismisses the previous one's dialog
     * before storing its own.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_list_activity);
        setTitle(R.string.title_wallet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView passList = (ListView) findViewById(R.id.list);

        // Add footer
        TextView footerText = (TextView) LayoutInflater.from(this).inflate(R.layout.common_list_footer, passList, false);
        footerText.setText(R.string.wallet_footer);
        footerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_wallet, 0, 0);
        // Added as non-selectable. The footer still occupies a position after the last account,
        // which is why clicks are filtered by view type below.
        passList.addFooterView(footerText, null, false);

        accountAdapter = new PassAccountArrayAdapter(this);
        passList.setAdapter(accountAdapter);
        passList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Through the wrapping adapter a footer position reports ListView's header/footer
                // view type (-2). Only real account rows fall through and index into
                // accountAdapter.
                if (parent.getAdapter().getItemViewType(position) != -2)
                {
                    // Remembered so that onStart, after the strip screen returns, can drop passes
                    // from this account that were deleted meanwhile.
                    selectedAccount = accountAdapter.getItem(position);
                    List<Pass> passes = selectedAccount.passes;
                    // Parallel arrays: index i in both describes the same pass. An account with
                    // two passes yields two two-element arrays in list order.
                    String[] passIds = new String[passes.size()];
                    String[] typeIds = new String[passes.size()];
                    for(int i = 0; i < passes.size(); i++)
                    {
                        Pass pass = passes.get(i);
                        passIds[i] = pass.getSerialNumber();
                        typeIds[i] = pass.getPassTypeIdentifier();
                    }
                    Intent intent = new Intent(WalletListActivity.this, WalletStripListActivity.class);
                    intent.putExtra("pass_serialnumber_list", passIds);
                    intent.putExtra("pass_type_identifier_list", typeIds);
                    startActivity(intent);
                }
            }
        });

        // Show splash screen
        splashDialog = new Dialog(this, R.style.SplashScreen);
        splashDialog.setCancelable(false);
        splashDialog.setContentView(R.layout.splash_screen_dialog);
        splashDialog.show();

        // Reads the stored passes off the UI thread. onPostExecute then runs on the UI thread,
        // where the adapter and dialogs may be touched.
        new AsyncTask<Void, Void, List<Pass>>()
        {
            @Override
            protected List<Pass> doInBackground(Void... params)
            {
                return loadStoredPasses(params);
            }

            @Override
            protected void onPostExecute(List<Pass> passes)
            {
                showLoadedPasses(passes);
            }

            protected List<Pass> loadStoredPasses(Void... params)
            {
                List<Pass> passes = new ArrayList<Pass>();

                // listFiles returns null when the directory is missing or unreadable. That case is
                // treated the same as having no passes.
                File[] passFiles = Pass.getInstalledDirectory(WalletListActivity.this).listFiles();
                if(passFiles != null)
                {
                    for(File passFile : passFiles)
                    {
                        // Directories that fromDirectory cannot turn into a Pass come back null
                        // and are skipped, so one bad entry does not stop the load.
                        Pass pass = Pass.fromDirectory(passFile);
                        if(pass != null)
                        {
                            passes.add(pass);
                        }
                    }
                }

                return passes;
            }

            protected void showLoadedPasses(final List<Pass> passes)
            {
                // Each pass joins the account with an equal organization name or starts a new
                // account, keeping one row per organization.
                for(Pass pass : passes)
                {
                    addPassToAccount(pass);
                }

                // If this is the first launch
                final SharedPreferences prefs = mainApp.getPreferences();
                // Defaults to true when never written, so a fresh install counts as first launch.
                // The flag is set to false only at the end of handleHistoryUrl.
                boolean isFirstLaunch = prefs.getBoolean("first_launch", true);
                if(isFirstLaunch)
                {
                    // Look for history URLs just before PassMarket to see if we've just visited some pass URL
                    new AsyncTask<Void, Void, String>()
                    {
                        @Override
                        protected String doInBackground(Void... params)
                        {
                            return loadLastHistoryUrl(params);
                        }

                        @Override
                        protected void onPostExecute(String lastUrl)
                        {
                            handleHistoryUrl(lastUrl);
                        }

                        protected String loadLastHistoryUrl(Void... params)
                        {
                            // Two history providers are queried. Their matches are merged by
                            // picking the single latest visit across both.
                            Uri[] bookmarkUris = new Uri[] {
                                // Stock Android browser
                                Browser.BOOKMARKS_URI,
                                // Chrome browser
                                Uri.parse("content://com.android.chrome.browser/bookmarks") };
                            String[] projection = {"date", "url" };
                            // Look for URLs that have been visited in the past 15 minutes (900 seconds)
                            String dateSelection = Long.toString(new Date().getTime() - (15 * 60 * 1000));
                            // Get most recent history item within limit
                            long mostRecentViewTime = 0;
                            String mostRecentUrl = null;
                            for(Uri bookmarkUri : bookmarkUris)
                            {
                                // "bookmark=0" restricts rows to history entries rather than saved
                                // bookmarks. A provider that is absent or refuses access yields a
                                // null cursor and is just skipped.
                                Cursor cursor = getContentResolver().query(bookmarkUri, projection, "bookmark=0 AND date>=?",
                                    new String[] { dateSelection }, null);
                                // If bookmark cursor is retrieved
                                if (cursor != null)
                                {
                                    // Iterate through bookmarks
                                    while (cursor.moveToNext())
                                    {
                                        // Only worry about bookmarks from PassMarket
                                        String bookmarkUrl = cursor.getString(cursor.getColumnIndex("url"));
                                        // A visit counts only if it is on the service domain and
                                        // its path has a download or create segment. Among those,
                                        // a strictly later date replaces the current best, so ties
                                        // keep the first one seen.
                                        if(bookmarkUrl.contains("passmarket.com/"))
                                        {
                                            if(bookmarkUrl.contains("/download/") || bookmarkUrl.contains("/create/"))
                                            {
                                                long viewTime = cursor.getLong(cursor.getColumnIndex("date"));
                                                if (viewTime > mostRecentViewTime)
                                                {
                                                    mostRecentViewTime = viewTime;
                                                    mostRecentUrl = bookmarkUrl;
                                                }
                                            }
                                        }
                                    }
                                    // Closed per provider inside the loop, so the first cursor is
                                    // released before the second query.
                                    cursor.close();
                                }
                            }

                            // Null when neither provider had a qualifying visit in the window.
                            return mostRecentUrl;
                        }

                        protected void handleHistoryUrl(String lastUrl)
                        {
                            // Dismiss splash screen
                            if (splashDialog != null) {
                                splashDialog.dismiss();
                                splashDialog = null;
                            }

                            // A found URL is loaded as if it came from a scan. A response that is
                            // not a pass then offers to open the URL in another app (error code 2)
                            // instead of a plain failure.
                            if(lastUrl != null)
                            {
                                iM3Logger.debug("Found history URL: " + lastUrl);
                                Uri lastUri = Uri.parse(lastUrl);
                                AsyncPassLoader passLoader = new AsyncPassLoader(lastUri, true);
                                passLoader.execute();
                            }
                            else if(!isFinishing())
                            {
                                // Go to Loyalty/Search activity
                                Intent intent;
                                // Authenticated users go to the loyalty list, others to search.
                                // finish() removes the wallet from the back stack.
                                if(PassMarketConsumerAPI.isAuthenticated())
                                {
                                    intent = new Intent(WalletListActivity.this, LoyaltyListActivity.class);
                                }
                                else
                                {
                                    intent = new Intent(WalletListActivity.this, SearchActivity.class);
                                }
                                startActivity(intent);
                                finish();
                            }
                            // Written whichever branch ran, so the history lookup happens on only
                            // one launch. apply() saves asynchronously.
                            prefs.edit().putBoolean("first_launch", false).apply();
                        }
                    }.execute();
                }
                else
                {
                    // Remove splash screen
                    if(splashDialog != null)
                    {
                        splashDialog.dismiss();
                        splashDialog = null;
                    }
                }

                // Register pass relevance with service
                if(passes.size() > 0)
                {
                    new AsyncTask<Void, Void, Void>()
                    {
                        @Override
                        protected Void doInBackground(Void... params)
                        {
                            return registerRelevance(params);
                        }

                        protected Void registerRelevance(Void... params)
                        {
                            for(Pass pass : passes)
                            {
                                // Make sure we're not registered
                                if (!mainApp.isCheckInStarted()) {
                                    mainApp.registerPassRelevance(pass);
                                }
                            }
                            mainApp.startCheckIn();
                            return null;
                        }
                    }.execute();
                }

                // Check if we were started with an intent containing a pass to display
                String passId = getIntent().getStringExtra("pass_serialnumber");
                String passTypeId = getIntent().getStringExtra("pass_type_identifier");
                if (passId != null && passTypeId != null)
                {
                    openWalletPass(passTypeId, passId);
                }

                // If we were started with a pass file or link
                if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW))
                {
                    new AsyncPassLoader(getIntent()).execute();
                }
                // Otherwise if we were started from the launcher with no passes
                else if(passes.size() == 0 && !isFirstLaunch && getIntent().getBooleanExtra("from_launcher", false))
                {
                    // Go to Loyalty/Search activity
                    Intent intent;
                    if(PassMarketConsumerAPI.isAuthenticated())
                    {
                        intent = new Intent(WalletListActivity.this, LoyaltyListActivity.class);
                    }
                    else
                    {
                        intent = new Intent(WalletListActivity.this, SearchActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();

        // Listen for incoming Loyalty/Reward passes from the auth service
        passesListener = new MainApp.OnConsumerPassesLoadedListener()
        {
            @Override
            public void onPassesLoaded(PMConsumerPass[] passes)
            {
                // Check if they contain Loyalty/Reward passes
                for(PMConsumerPass pass : passes)
                {
                    if(pass.getPassTemplateType() == PMTypes.PassType.LOYALTY || pass.getPassTemplateType() == PMTypes.PassType.REWARD)
                    {
                        // Remove them if they are in the list
                        for(int i = 0; i < accountAdapter.getCount(); i++)
                        {
                            PassAccount account = accountAdapter.getItem(i);
                            Iterator<Pass> accountPasses = account.passes.iterator();
                            while(accountPasses.hasNext())
                            {
                                Pass curPass = accountPasses.next();
                                if(curPass.getSerialNumber().equals(pass.getPassId()))
                                {
                                    // Remove pass from wallet
                                    if(curPass.isInstalled())
                                    {
                                        mainApp.removePassGeofences(curPass);
                                        curPass.delete(WalletListActivity.this);
                                    }
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException on the account's own pass
                                    // list.
                                    accountPasses.remove();
                                    // Remove account if there are no more passes
                                    if(account.passes.size() == 0)
                                    {
                                        accountAdapter.remove(account);
                                    }
                                    // Stops scanning this account after its first match.
                                    break;
                                }
                            }
                        }
                    }
                }
                // A single refresh after all removals updates both the rows and the pass counts
                // shown in the subtitles.
                accountAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPassesUnavailable()
            {
                // Not applicable here
            }
        };
    }

    /**
     * Groups a pass by exact equality of organization name, scanning accounts in list order. It
     * returns the account it used so callers can record it as selectedAccount.
     */
    private PassAccount addPassToAccount(Pass pass)
    {
        PassAccount account = null;
        // If we already have this original account
        for(int i = 0; i < accountAdapter.getCount(); i++)
        {
            PassAccount tempAccount = accountAdapter.getItem(i);
            if(tempAccount.organizationName.equals(pass.getOrganizationName()))
            {
                account = tempAccount;
                account.passes.add(pass);
                // Only the account's inner list changed, which the adapter cannot detect, so the
                // refresh is requested explicitly here.
                accountAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Otherwise there is no account for this pass yet
        if(account == null)
        {
            // The row's logo comes from the first pass seen for that organization. Later passes
            // from the same organization do not change it.
            account = new PassAccount(pass.getLogo(this), pass.getOrganizationName());
            account.passes.add(pass);
            // ArrayAdapter.add notifies observers by default, so no explicit refresh is needed on
            // this path.
            accountAdapter.add(account);
        }
        return account;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Check if we were started with an intent containing a pass to display
        String passId = intent.getStringExtra("pass_serialnumber");
        String passTypeId = intent.getStringExtra("pass_type_identifier");
        if (passId != null && passTypeId != null)
        {
            openWalletPass(passTypeId, passId);
        }

        // If we were started with a pass file or link
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
        {
            new AsyncPassLoader(intent).execute();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Listen for incoming Loyalty/Reward passes from the auth service
        mainApp.addPassesListener(passesListener);

        // Remove any invalid passes
        if(selectedAccount != null)
        {
            // Each pass is looked up again by type identifier and serial. Passes that cannot be
            // found or are no longer installed are removed from the account.
            Iterator<Pass> accountPasses = selectedAccount.passes.iterator();
            while(accountPasses.hasNext())
            {
                Pass pass = accountPasses.next();
                Pass updatedPass = Pass.find(this, pass.getPassTypeIdentifier(), pass.getSerialNumber());
                if(updatedPass == null || !updatedPass.isInstalled())
                {
                    accountPasses.remove();
                    // Remove account if there are no more passes
                    if (selectedAccount.passes.size() == 0)
                    {
                        accountAdapter.remove(selectedAccount);
                    }
                }
            }
            accountAdapter.notifyDataSetChanged();
            selectedAccount = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Dismiss startup splash screen
        if(splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }

        // Stop listening for incoming Loyalty/Reward passes
        mainApp.removePassesListener(passesListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dismiss progress dialog
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Add menu items
        boolean hasCamera = getPackageManager().hasSystemFeature("android.hardware.camera");
        if (hasCamera)
        {
            getMenuInflater().inflate(R.menu.wallet_list, menu);
        }
        return hasCamera;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item selections
        switch (item.getItemId())
        {
            case R.id.menu_scan:
                Intent scanIntent = new Intent(this, ScanActivity.class);
                // Request code 1 is the case onActivityResult matches to handle a scan.
                startActivityForResult(scanIntent, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch(requestCode)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The scanned text is parsed as a URI. A missing extra is ignored.
                    String result = intent.getStringExtra("scan_result");
                    if (result != null)
                    {
                        // Reset the status bar and black padding bar
                        ActionBar ab = getSupportActionBar();
                        ab.hide();
                        ab.show();

                        // Passed as a scan so that a URL that does not lead to a pass gives the
                        // option to open it in another app.
                        AsyncPassLoader passLoader = new AsyncPassLoader(Uri.parse(result), true);
                        passLoader.execute();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Matches the domain itself or any subdomain. For example, "a.example.com" with "example.com"
     * matches through the ".example.com" suffix, while "badexample.com" does not because the
     * suffix needs a leading dot. Both arguments are expected in the same case.
     */
    private static boolean isHostInDomain(String host, String domain)
    {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private void openPass(Pass pass)
    {
        openWalletPass(pass.getPassTypeIdentifier(), pass.getSerialNumber());
    }

    /**
     * Opens the pass detail screen, identified by type identifier and serial number.
     */
    private void openWalletPass(String pass_type_identifier, String pass_id)
    {
        Intent intent = new Intent(this, WalletPassActivity.class);
        intent.putExtra("pass_serialnumber", pass_id);
        intent.putExtra("pass_type_identifier", pass_type_identifier);
        startActivity(intent);
    }

    /**
     * One list row per organization. The logo and name are fixed at creation, while the pass list
     * is changed in place by the activity.
     */
    static class PassAccount
    {
        public final Bitmap logo;
        public final String organizationName;
        public List<Pass> passes;

        public PassAccount(Bitmap logo, String organizationName)
        {
            this.logo = logo;
            this.organizationName = organizationName;
            passes = new ArrayList<Pass>();
        }
    }

    /**
     * Constructed with resource id 0 because getView inflates the row layout itself rather than
     * using ArrayAdapter's default text view.
     */
    static class PassAccountArrayAdapter extends ArrayAdapter<PassAccount>
    {
        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        private static class ViewHolder
        {
            final ImageView logo;
            final TextView accountName;
            final TextView subtitle;

            public ViewHolder(ImageView logo, TextView accountName, TextView subtitle)
            {
                this.logo = logo;
                this.accountName = accountName;
                this.subtitle = subtitle;
            }
        }

        public PassAccountArrayAdapter(Context context)
        {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row, so one is inflated and its holder
            // attached. Otherwise the holder is read back from the tag.
            if(view == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.account_list_item, parent, false);

                viewHolder = new ViewHolder((ImageView) view.findViewById(R.id.logo),
                    (TextView) view.findViewById(R.id.account_name), (TextView) view.findViewById(R.id.subtitle));

                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            PassAccount account = getItem(position);

            viewHolder.logo.setImageBitmap(account.logo);
            viewHolder.accountName.setText(account.organizationName);
            // The count is passed both as the plural quantity and as the format argument. For
            // example, 1 selects the singular form and 3 the plural form, each showing the number.
            viewHolder.subtitle.setText(getContext().getResources().getQuantityString(R.plurals.wallet_passes, account.passes.size(), account.passes.size()));

            return view;
        }
    }

    /**
     * Loads a pass from a URI in three phases: a pre-check for passes already installed, download
     * or parse in the background, then install or an error dialog. The result holds either a Pass
     * or error code 0 (download problem, offers retry), 1 (cannot open) or 2 (scanned URL is not a
     * pass).
     */
    class AsyncPassLoader extends AsyncTask<Void, Void, AsyncTaskResult<Pass>>
    {
        final Uri uri;
        final boolean triggeredByScan;

        /**
         * Takes the intent's data URI and its triggered_by_scan extra, which defaults to false.
         */
        public AsyncPassLoader(Intent intent)
        {
            this.uri = intent.getData();
            this.triggeredByScan = intent.getBooleanExtra("triggered_by_scan", false);
        }

        public AsyncPassLoader(Uri uri, boolean triggeredByScan)
        {
            this.uri = uri;
            this.triggeredByScan = triggeredByScan;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Remove existing dialog
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }

            // Check if this is a PassMarket download and the wallet already contains the pass
            if (uri != null && uri.getScheme() != null)
            {
                // Check if this is a PassMarket pass
                if (uri.getScheme().toLowerCase(Locale.US).equals("passmarket") || (uri.getAuthority() != null && uri.getAuthority().toLowerCase(Locale.US).contains("passmarket.com")))
                {
                    // Try to parse pass ID
                    String passId = uri.getQueryParameter("passId");
                    // passId can also be part of the path: .../download/<id>
                    if(passId == null && uri.getPath() != null)
                    {
                        // Used when there is no passId query parameter. For example, the path
                        // "/x/download/abc123/more" gives group 1 equal to "abc123", since the
                        // group stops at the next slash.
                        Matcher matcher = Pattern.compile(".*?/download/([^/]*).*?").matcher(uri.getPath());
                        if(matcher.matches())
                        {
                            passId = matcher.group(1);
                        }
                    }
                    // Check if the wallet already contains the pass
                    if (passId != null && Pass.exists(WalletListActivity.this, "", passId))
                    {
                        openWalletPass("", passId);
                        cancel(true);
                        return;
                    }
                }
            }

            // Otherwise create dialog
            progressDialog = PMProgressDialog.createAndShow(WalletListActivity.this);
        }

        @Override
        protected AsyncTaskResult<Pass> doInBackground(Void... params)
        {
            // The two locals together decide the outcome. A non-null pass leads to signature
            // checking, while a non-null result set earlier is an error code already chosen.
            Pass pass = null;
            AsyncTaskResult<Pass> result = null;
            if (uri != null && uri.getScheme() != null)
            {
                // Check if this is a regular HTTP URL, a PassMarket pass, or a regular file
                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("passmarket"))
                {
                    Uri passUri = uri;
                    String consumerId = null;

                    // Check for PassMarket pass and alter request accordingly
                    if (uri.getScheme().equalsIgnoreCase("passmarket"))
                    {
                        // Get pass ID
                        String passId = uri.getQueryParameter("passId");
                        String passTemplateId = uri.getQueryParameter("passTemplateId");
                        consumerId = uri.getQueryParameter("consumerId");
                        passUri = Uri.parse(!TextUtils.isEmpty(passTemplateId) ? IntentHelper.getCreateUrlWithPassId(passTemplateId, passId) : IntentHelper.getDownloadUrl(passId));
                    }

                    // If we're hitting our service/endpoint, add session token
                    String passUriHost = passUri.getHost();
                    if(passUriHost != null)
                    {
                        passUriHost = passUriHost.toLowerCase(Locale.US);
                    }
                    // The consumer ID is added only for hosts in the two service domains. Other
                    // hosts receive the URL unchanged.
                    if(passUriHost != null && (isHostInDomain(passUriHost, "passmarket.com") || isHostInDomain(passUriHost, "passconnect.com")))
                    {
                        passUri = IntentHelper.addConsumerId(WalletListActivity.this, passUri, consumerId);
                    }

                    // Download pass file
                    try
                    {
                        HttpResponse passResponse = NetHelper.get(null, null, passUri.toString());
                        // Only status 200 is parsed. Any other status logs the body and falls
                        // through to the default error below.
                        if(passResponse.getStatusLine().getStatusCode() == 200)
                        {
                            InputStream passStream = passResponse.getEntity().getContent();
                            try
                            {
                                // importPass returns null for content that is not a pass. That
                                // case becomes error 2 for scans and error 1 otherwise.
                                pass = Pass.importPass(WalletListActivity.this, passStream);
                                // After pass is parsed, consume content
                                passResponse.getEntity().consumeContent();
                            }
                            finally
                            {
                                // The stream is closed even when importing throws. The exception
                                // then reaches the catch below and becomes error 0.
                                passStream.close();
                            }
                            if(pass == null)
                            {
                                result = triggeredByScan ? new AsyncTaskResult<Pass>(2) :
                                    new AsyncTaskResult<Pass>(1);
                            }
                        }
                        else
                        {
                            iM3Logger.info("Response content: " + EntityUtils.toString(passResponse.getEntity()));
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        result = new AsyncTaskResult<Pass>(0);
                    }

                    // Reached after a non-200 response: error 2 for scans so another app can open
                    // the URL, otherwise error 0.
                    if(pass == null && result == null)
                    {
                        result = triggeredByScan ? new AsyncTaskResult<Pass>(2) :
                            new AsyncTaskResult<Pass>(0);
                    }
                }
                else if (uri.getScheme().equalsIgnoreCase("content"))
                {
                    try
                    {
                        // Parse pass file
                        InputStream contentStream = getContentResolver().openInputStream(uri);
                        try
                        {
                            pass = Pass.importPass(WalletListActivity.this, contentStream);
                        }
                        finally
                        {
                            if(contentStream != null)
                            {
                                contentStream.close();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (uri.getScheme().equalsIgnoreCase("file"))
                {
                    // Parse pass file
                    pass = Pass.loadFromFile(WalletListActivity.this, new File(uri.getPath()));
                }
            }

            if(pass != null)
            {
                // Validate pass
                iM3Logger.debug("Checking signature");
                // Every pass, whatever its source, must pass signature verification before
                // install. A failed check becomes error 1.
                if(pass.verifySignature(WalletListActivity.this))
                {
                    result = new AsyncTaskResult<Pass>(pass);
                }
                else
                {
                    result = new AsyncTaskResult<Pass>(1);
                }
            }
            else if(result == null)
            {
                result = new AsyncTaskResult<Pass>(1);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<Pass> result)
        {
            // Dismiss progress dialog
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if(result.getValue() != null)
            {
                Pass pass = result.getValue();

                // Install pass
                if(pass.install(WalletListActivity.this))
                {
                    iM3Logger.info("Pass installed successfully");
                    // Set pass as registered if necessary
                    if(pass.isAutomaticUpdates())
                    {
                        iM3Logger.info("Registering with server");
                        pass.register();
                    }
                    else
                    {
                        iM3Logger.info("Ensuring pass isn't registered");
                        pass.unregister();
                    }
                    // Register relevance info if necessary
                    if(pass.hasRelevanceInfo())
                    {
                        iM3Logger.info("Registering relevance info");
                        mainApp.registerPassRelevance(pass);
                    }
                    // Add pass to account list
                    selectedAccount = addPassToAccount(pass);
                    // Open pass
                    openPass(pass);
                    showToastRes(R.string.wallet_pass_installed_toast);
                }
                else
                {
                    iM3Logger.info("Pass install failed");
                }
            }
            else if(result.getErrorCode() == 1)
            {
                // Show download failure
                AlertDialog downloadFailureDialog = new AlertDialog.Builder(WalletListActivity.this)
                    .setMessage(R.string.wallet_problem_opening_pass)
                    .setNeutralButton(android.R.string.ok, null)
                    .create();
                downloadFailureDialog.show();
            }
            else if(result.getErrorCode() == 2)
            {
                // Give option to download a non-pass from a QR/barcode
                AlertDialog nonPassDialog = new AlertDialog.Builder(WalletListActivity.this)
                    .setMessage(R.string.wallet_problem_non_pass_url)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent passIntent = new Intent(Intent.ACTION_VIEW);
                            passIntent.setData(uri.buildUpon().scheme(uri.getScheme().toLowerCase(Locale.US)).build());
                            startActivity(passIntent);
                        }
                    })
                    .create();
                nonPassDialog.show();
            }
            else if(result.getErrorCode() == 0)
            {
                // Show download failure
                AlertDialog downloadFailureDialog = new AlertDialog.Builder(WalletListActivity.this)
                    .setMessage(R.string.wallet_problem_downloading_pass)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            new AsyncPassLoader(uri, triggeredByScan).execute();
                        }
                    })
                    .create();
                downloadFailureDialog.setCanceledOnTouchOutside(false);
                downloadFailureDialog.show();
            }
        }
    }
}
