/*
 * Lists the user's gift passes from the app's cached passes. When the launching intent carries
 * "account_id", only that account's passes are shown. Unauthenticated users are sent to login, and
 * onStart closes the screen on every later start if the session is gone. A passes listener is
 * attached only while resumed, so cache reloads refresh the list. In LOYALTY builds a stored
 * loyalty pass decides which gift template is loaded, and the Add card item appears only after
 * that load. In other builds Add card first picks a store (request 1), then loads that store's
 * template. A "pass" extra, from onCreate or onNewIntent, opens that pass's detail screen
 * directly.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMConsumerPassField;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.smoothiefactory.passconnect.R;

public class GiftListActivity extends SideNavActivity implements AdapterView.OnItemClickListener
{
    /**
     * Holds only the gift passes that displayPasses keeps. It is cleared and refilled on each
     * load.
     */
    private ArrayAdapter<PMConsumerPass> passAdapter;
    /**
     * Created in onCreate, added in onResume and removed in onPause, so the list is refreshed only
     * while visible.
     */
    private MainApp.OnConsumerPassesLoadedListener passesListener2;
    /**
     * Set only in LOYALTY builds, by the silent template load. It stays null until then and
     * decides whether Add card is shown.
     */
    GiftPassTemplateResponse giftResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_gift_cards);
        // When unauthenticated, none of the views, adapter or listener below are set up.
        if (!PassMarketConsumerAPI.isAuthenticated())
        {
            redirectToLogin(GiftListActivity.class);
        }
        else
        {
            setContentView(R.layout.gift_list_activity);

            ListView list = (ListView) findViewById(R.id.list);

            // Inflated with the list as parent but not attached, so its layout params resolve. It
            // is added as a non-selectable footer.
            TextView footer = (TextView) LayoutInflater.from(this).inflate(R.layout.common_list_footer, list, false);
            footer.setText(R.string.gift_list_footer);
            footer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_gift, 0, 0);
            list.addFooterView(footer, null, false);

            passAdapter = createAdapter();
            list.setAdapter(passAdapter);
            list.setOnItemClickListener(this);

            // Cached passes are shown at once. A null cache means nothing is loaded yet, and the
            // listener fills the list later.
            PMConsumerPass[] cachedPasses = mainApp.getPasses();
            if (cachedPasses != null)
            {
                displayPasses(cachedPasses);
            }

            passesListener2 = new MainApp.OnConsumerPassesLoadedListener()
            {
                @Override
                public void onPassesLoaded(PMConsumerPass[] passes)
                {
                    displayPasses(passes);
                }

                @Override
                public void onPassesUnavailable()
                {
                }
            };

            // LOYALTY builds need the loyalty pass stored as JSON under "loyalty_pass". Without it
            // the screen finishes, and the return skips the "pass" extra handling below.
            if (BuildConfig.appType == AppType.LOYALTY)
            {
                String passJson = mainApp.getPreferences().getString("loyalty_pass", null);
                PMConsumerPass pass = passJson != null ? (new Gson()).fromJson(passJson, PMConsumerPass.class) : null;
                if (pass != null)
                {
                    // A silent listener gives no UI on failure, so giftResponse stays null and Add
                    // card stays hidden.
                    PassMarketConsumerAPI.getGiftPassTemplate(pass.getAccountId(), new SilentConnectionListener()
                    {
                        @Override
                        public void onCompleted(Object response)
                        {
                            onTemplateLoaded((GiftPassTemplateResponse) response);
                        }

                        public void onTemplateLoaded(GiftPassTemplateResponse giftResponse)
                        {
                            GiftListActivity.this.giftResponse = giftResponse;
                            // Re-runs onPrepareOptionsMenu so Add card can appear now that a
                            // template is known.
                            invalidateOptionsMenu();
                        }
                    }).start();
                }
                else
                {
                    finish();
                    return;
                }
            }

            // Opens the detail screen on top of the list, so Back returns here. onNewIntent
            // repeats this for an instance that is already running.
            if (getIntent().hasExtra("pass"))
            {
                Intent passIntent = new Intent(GiftListActivity.this, GiftActivity.class);
                passIntent.putExtra("pass", (Parcelable) getIntent().getParcelableExtra("pass"));
                startActivity(passIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.hasExtra("pass"))
        {
            Intent passIntent = new Intent(GiftListActivity.this, GiftActivity.class);
            passIntent.putExtra("pass", (Parcelable) intent.getParcelableExtra("pass"));
            startActivity(passIntent);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Checked on every start, not just creation, so signing out while this screen is in the
        // back stack closes it.
        if (!PassMarketConsumerAPI.isAuthenticated())
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mainApp.addPassesListener(passesListener2);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mainApp.removePassesListener(passesListener2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.gift_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean handled = super.onPrepareOptionsMenu(menu);
        // Non-LOYALTY builds always show Add card. LOYALTY builds show it only once a template
        // with a pass template has loaded.
        menu.findItem(R.id.menu_add_card).setVisible(BuildConfig.appType != AppType.LOYALTY || (giftResponse != null && giftResponse.getPassTemplate() != null));
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_add_card)
        {
            if (BuildConfig.appType == AppType.LOYALTY)
            {
                if (giftResponse != null)
                {
                    Intent addIntent = new Intent(GiftListActivity.this, GiftAddActivity.class);
                    addIntent.putExtra("gift_response", giftResponse);
                    startActivity(addIntent);
                }
                else
                {
                    showToastRes(R.string.error_unknown);
                }
            }
            else
            {
                // Store selection is limited to stores with a gift template. Request code 1 is
                // matched in onActivityResult.
                Intent intent = new Intent(GiftListActivity.this, SelectStoreActivity.class);
                intent.putExtra("search_request", new SearchRequest().setHasGiftTemplate(true));
                startActivityForResult(intent, 1);
            }
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 1 is handled here, and a non-OK result does nothing. Every other request
        // code goes to the superclass.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // The picked store's account arrives as the "account" extra. Its id is used to
                // fetch that store's gift template, shown with a progress dialog.
                PMAccount account = data.getParcelableExtra("account");
                PassMarketConsumerAPI.getGiftPassTemplate(account.getAccountId(), new ProgressDialogConnectionListener(GiftListActivity.this)
                {
                    @Override
                    public void onCompleted(Object response)
                    {
                        openAddCard((GiftPassTemplateResponse) response);
                    }

                    public void openAddCard(GiftPassTemplateResponse response)
                    {
                        // The progress dialog is closed before the add screen starts.
                        dismissProgressDialog();

                        Intent addIntent = new Intent(GiftListActivity.this, GiftAddActivity.class);
                        addIntent.putExtra("gift_response", response);
                        startActivity(addIntent);
                    }
                }).start();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads "account_id" from the launching intent on each call, then rebuilds the adapter. It
     * keeps GIFT passes, and only the matching account when an id is given. Example: a gift pass
     * for account A, a gift pass for B and a non-gift pass for A, with "account_id" A, give one
     * row.
     */
    private void displayPasses(PMConsumerPass[] passes)
    {
        String accountId = null;
        if (getIntent().getExtras() != null)
        {
            accountId = getIntent().getExtras().getString("account_id");
        }
        passAdapter.clear();
        for (PMConsumerPass pass : passes)
        {
            if (pass.getPassTemplateType() == PMTypes.PassType.GIFT && (accountId == null || accountId.equals(pass.getAccountId())))
            {
                passAdapter.add(pass);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View listItem, int position, long itemId)
    {
        // Footer taps are ignored. No header views are added, so list positions index straight
        // into passAdapter.
        if (list.getAdapter().getItemViewType(position) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
        {
            PMConsumerPass pass = passAdapter.getItem(position);
            if (pass != null)
            {
                Intent intent = new Intent(GiftListActivity.this, GiftActivity.class);
                intent.putExtra("pass", pass);
                startActivity(intent);
            }
            else
            {
                showToastRes(R.string.error_unknown);
            }
        }
    }

    protected ArrayAdapter<PMConsumerPass> createAdapter()
    {
        return new GiftPassArrayAdapter(this);
    }

    /**
     * Each row shows the pass's external identifier as the card number, and as balance the value
     * of its first HEADER-type field.
     */
    protected static class GiftPassArrayAdapter extends ArrayAdapter<PMConsumerPass>
    {
        public GiftPassArrayAdapter(Context context)
        {
            super(context, R.layout.gift_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in their tag instead of looking the views up
            // again.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gift_list_item, parent, false);
                holder = new ViewHolder(
                        (TextView) convertView.findViewById(R.id.text_card_number),
                        (TextView) convertView.findViewById(R.id.text_balance)
                );
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            PMConsumerPass pass = getItem(position);

            holder.cardNumberView.setText(pass.getExternalIdentifier());
            // Cleared first so a recycled row never shows the previous pass's balance. It stays
            // empty when no HEADER field exists.
            holder.balanceView.setText("");
            for (PMConsumerPassField field : pass.getFields())
            {
                if (field.getPassFieldTemplateType() == PMTypes.PassFieldTemplateType.HEADER)
                {
                    holder.balanceView.setText(field.getValue());
                    break;
                }
            }

            return convertView;
        }

        private static class ViewHolder
        {
            public final TextView cardNumberView;
            public final TextView balanceView;

            public ViewHolder(TextView cardNumberView, TextView balanceView)
            {
                this.cardNumberView = cardNumberView;
                this.balanceView = balanceView;
            }
        }
    }
}
