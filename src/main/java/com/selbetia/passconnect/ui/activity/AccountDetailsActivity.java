/*
 * Shows one merchant account passed in the "account" extra. A list header holds its logo, contact
 * lines and action buttons, and the list body fills with the merchant's pass templates, fetched in
 * the background. Favourite, order-ahead and use-now actions need a signed-in consumer; without
 * one they start LoginActivity for a result, and onActivityResult repeats the action after a
 * successful login. Favourite changes go to the server first, and only a successful answer flips
 * isFavorite, relabels the button, updates geofences and sets the activity result.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMHoursOfOperation;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.response.GetMenuResponse;
import com.selbetia.passconnect.ui.FixedMapFragment;
import com.selbetia.passconnect.ui.HoursDialog;
import com.selbetia.passconnect.ui.adapter.SearchTemplateListAdapter;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.smoothiefactory.passconnect.R;

/**
 * The merchant page: logo, address, phone, website, map, hours, menu, order ahead, the merchant's
 * pass templates and a favourite toggle. A change of the favourite state is returned as result
 * 301 with "account" and "is_favorite".
 */
public class AccountDetailsActivity extends BaseActivity implements SearchTemplateListAdapter.OnUseNowClickListener {
    /**
     * Required. It is read from the intent in onCreate, and every later step dereferences it.
     */
    PMAccount account;
    /**
     * Current favourite state; it changes only inside toggleFavorite's success callback.
     */
    boolean isFavorite;
    SearchTemplateListAdapter templateAdapter;
    private Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a recreation the framework restores the map fragment itself, so adding it again would
        // stack a second map.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.account_details_map, new FixedMapFragment()).commit();
        }

        account = getIntent().getParcelableExtra("account");
        // Callers that do not say whether the account is a favourite leave it to the loaded ids.
        isFavorite = getIntent().getBooleanExtra("is_favorite", isInFavorites());
        setTitle(account.getAccountName());

        ListView listView = (ListView) findViewById(R.id.account_details_list);
        View header = getLayoutInflater().inflate(R.layout.account_details_header, listView, false);
        // Added before setAdapter, as older ListView versions require, and marked not selectable
        // so taps on the header are not treated as list item clicks.
        listView.addHeaderView(header, null, false);
        templateAdapter = new SearchTemplateListAdapter(this, this);
        listView.setAdapter(templateAdapter);

        ImageView logoView = (ImageView) header.findViewById(R.id.account_details_logo);
        // The default logo is set first, so it stays when the account has no image URL and shows
        // until a remote image loads.
        logoView.setImageResource(R.drawable.account_default);
        if (!TextUtils.isEmpty(account.getBrandImageUrl())) {
            ImageLoader.getInstance().displayImage(account.getBrandImageUrl(), logoView);
        }
        ((TextView) header.findViewById(R.id.account_details_name)).setText(account.getAccountName());
        ((TextView) header.findViewById(R.id.account_details_address)).setText(DisplayHelper.formatAddress(account));
        showOptionalText((TextView) header.findViewById(R.id.account_details_phone), account.getPhone());
        showOptionalText((TextView) header.findViewById(R.id.account_details_website), account.getWebsite());

        // Kept in a field because bindFavoriteButton relabels it after each successful toggle.
        favoriteButton = (Button) header.findViewById(R.id.account_details_btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PassMarketConsumerAPI.isAuthenticated()) {
                    toggleFavorite();
                } else {
                    startActivityForResult(new Intent(AccountDetailsActivity.this, LoginActivity.class), 203);
                }
            }
        });
        bindFavoriteButton();

        View hoursButton = header.findViewById(R.id.account_details_btn_hours);
        // Buttons for features the account does not enable are removed from the layout, though
        // each still gets its listener.
        hoursButton.setVisibility(account.isOpenHoursEnabled() ? View.VISIBLE : View.GONE);
        hoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHours();
            }
        });

        View menuButton = header.findViewById(R.id.account_details_btn_menu);
        menuButton.setVisibility(account.isMenuEnabled() ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        View orderButton = header.findViewById(R.id.account_details_btn_order);
        orderButton.setVisibility(account.isOrderingEnabled() ? View.VISIBLE : View.GONE);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PassMarketConsumerAPI.isAuthenticated()) {
                    openOrderAhead();
                } else {
                    startActivityForResult(new Intent(AccountDetailsActivity.this, LoginActivity.class), 204);
                }
            }
        });

        // A null result is ignored, so the list stays empty and only the header shows.
        PassMarketConsumerAPI.searchForPassTemplates(account.getAccountId(), new SilentConnectionListener<PMSearchPassTemplate[]>() {
            @Override
            public void onCompleted(PMSearchPassTemplate[] templates) {
                if (templates != null) {
                    templateAdapter.addAll(templates);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 202: login started by "use now"; 203: by the favourite button; 204: by "order ahead".
        if (requestCode == 202 && resultCode == RESULT_OK) {
            // The template comes back in the result's "template" extra. A cancelled login, or any
            // other request code, matches no branch and leaves the screen unchanged.
            SearchActivity.createPass(this, (PMSearchPassTemplate) data.getParcelableExtra("template"));
        } else if (requestCode == 203 && resultCode == RESULT_OK) {
            toggleFavorite();
        } else if (requestCode == 204 && resultCode == RESULT_OK) {
            openOrderAhead();
        }
    }

    private void openOrderAhead() {
        Intent intent = new Intent(this, OrderAheadActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    /**
     * Linear scan of the stored favourite ids; a null list counts as not a favourite.
     */
    private boolean isInFavorites() {
        String[] favorites = mainApp.getFavorites();
        if (favorites != null) {
            for (String id : favorites) {
                if (account.getAccountId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showOptionalText(TextView view, String text) {
        // Null or empty text hides the row; non-empty text only sets the text and leaves
        // visibility as the layout defines it.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private void bindFavoriteButton() {
        // Labels the action a tap would take, so a favourite shows the unfavourite text.
        favoriteButton.setText(isFavorite ? R.string.account_details_unfavorite : R.string.account_details_favorite);
    }

    /**
     * Sends the opposite of the current state to the server; on success the geofences follow and
     * the new state becomes the result.
     */
    private void toggleFavorite() {
        // Captured as final so the callback applies exactly the state that was requested; a failed
        // call leaves isFavorite, the button and the result untouched. Example: false becomes
        // true, favoriteAccount is sent, and on success the button reads unfavourite and geofences
        // are added.
        final boolean favorite = !isFavorite;
        ProgressDialogConnectionListener<Void> listener = new ProgressDialogConnectionListener<Void>(this) {
            @Override
            public void onCompleted(Void result) {
                dismissProgressDialog();
                isFavorite = favorite;
                bindFavoriteButton();
                if (favorite) {
                    mainApp.addAccountGeofences(account);
                } else {
                    mainApp.removeAccountGeofences(account);
                }

                Intent data = new Intent();
                data.putExtra("account", account);
                data.putExtra("is_favorite", favorite);
                // Each success overwrites the result, so two toggles in one visit return 301 with
                // the final state, which may equal the starting one.
                setResult(301, data);
            }
        };
        if (favorite) {
            PassMarketConsumerAPI.favoriteAccount(account.getAccountId(), listener).start();
        } else {
            PassMarketConsumerAPI.unfavoriteAccount(account.getAccountId(), listener).start();
        }
    }

    private void showHours() {
        PassMarketConsumerAPI.getHours(account.getAccountId(), new ProgressDialogConnectionListener<PMHoursOfOperation>(this) {
            @Override
            public void onCompleted(PMHoursOfOperation hours) {
                dismissProgressDialog();
                // The dialog opens only after the hours arrive and is given the answer as
                // received.
                HoursDialog.newInstance(hours).show(getFragmentManager(), null);
            }
        }).start();
    }

    private void showMenu() {
        PassMarketConsumerAPI.getMenu(account.getAccountId(), new ProgressDialogConnectionListener<GetMenuResponse>(this) {
            @Override
            public void onCompleted(GetMenuResponse response) {
                dismissProgressDialog();
                // MenuActivity reads the first menu at once, so an empty answer stays here.
                if (response.getMenus() == null || response.getMenus().length == 0) {
                    showToastRes(R.string.account_details_no_menu);
                    return;
                }

                Intent intent = new Intent(AccountDetailsActivity.this, MenuActivity.class);
                intent.putExtra("menus", response.getMenus());
                intent.putExtra("account", account);
                // A null "attribution_url" extra means no attribution image is needed.
                intent.putExtra("attribution_url", response.requiresAttribution() ? response.getAttributionImageUrl() : null);
                startActivity(intent);
            }
        }).start();
    }

    @Override
    public void onUseNowClick(PMSearchPassTemplate template) {
        // Delegates the use-now action of a template row to SearchActivity.useTemplate, with this
        // activity as the context.
        SearchActivity.useTemplate(this, template);
    }
}
