/*
 * Backs a store list built from two lists shown one after the other. favoriteItems holds a
 * favorites header when MainApp has cached accounts. nearbyItems holds a nearby header followed by
 * every added account. Rows are ListItem objects: type 0 is a header holding a String, and type 1
 * is an account holding a PMAccount. getListItem maps a flat position onto favoriteItems first and
 * nearbyItems after it. Headers bind straight into a TextView. Account rows go through the inner
 * ViewHolder, which shows a favorite marker, the address, a formatted phone number and, once
 * setLocation has been called, the distance in miles.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.ui.AccountViewHolder;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.smoothiefactory.passconnect.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class AccountArrayAdapter extends BaseAdapter {

    private Context context;
    /**
     * The view position runs through favoriteItems first and then nearbyItems, so the order of
     * these two lists decides what appears on screen.
     */
    private List<ListItem> favoriteItems = new ArrayList<>();
    private List<ListItem> nearbyItems = new ArrayList<>();
    private boolean notifyOnChange = true;
    /**
     * Formats distances with exactly one decimal digit in the default locale, so a distance of 2
     * miles shows as 2.0.
     */
    private final NumberFormat distanceFormat;
    /**
     * Stays null until setLocation is called, and while it is null every row hides its distance.
     */
    private Location location;

    public AccountArrayAdapter(@NonNull Context context) {
        super();
        this.context = context;

        distanceFormat = NumberFormat.getNumberInstance();
        distanceFormat.setMinimumFractionDigits(1);
        distanceFormat.setMaximumFractionDigits(1);

        // Seeds the rows from the accounts cached on MainApp; the favorites header is added only
        // when at least one account is cached.
        List<PMAccount> accounts = MainApp.getInstance().getAccounts();
        if(accounts != null && !accounts.isEmpty()) {
            favoriteItems.add(new ListItem(this.context.getString(R.string.select_store_favorite_locations),
                    0));
            for(PMAccount account : accounts) {
                addAccount(account);
            }
        }

        // The nearby header is always added, so right after construction the count is at least
        // one.
        nearbyItems.add(new ListItem(this.context.getString(R.string.select_store_nearby),
                0));
    }

    /**
     * Account rows are stored with type 1, which getView routes to bindAccountView.
     */
    public void addAccount(@NonNull PMAccount account) {
        nearbyItems.add(new ListItem(account, 1));

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * With notifyOnChange off, nothing here refreshes the list, so the caller has to call
     * notifyDataSetChanged after the batch.
     */
    public void addAccountArray(@NonNull PMAccount[] accounts) {
        for(PMAccount a : accounts) {
            addAccount(a);
        }

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAccountCollection(@NonNull Collection<PMAccount> accounts) {
        for(PMAccount a : accounts) {
            addAccount(a);
        }

        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Also removes both header rows, so after clearing the count is zero until rows are added
     * again.
     */
    public void clear() {
        favoriteItems.clear();
        nearbyItems.clear();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 0 = header, 1 = account
        switch(getItemViewType(position)) {
            case 0:
                convertView = bindHeaderView(position, convertView, parent);
                break;
            case 1:
                convertView = bindAccountView(position, convertView, parent);
                break;
            default:
                convertView = null;
                break;
        }

        return convertView;
    }

    /**
     * Header rows are plain TextViews, so the view is cast directly and given the header's String
     * value.
     */
    private View bindHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.menu_list_header, parent, false);
        }

        ((TextView)convertView).setText((String)getListItem(position).getValue());
        return convertView;
    }

    /**
     * When Android hands back a recycled row, the ViewHolder stored in the view's tag is reused;
     * view types keep header views from arriving here.
     */
    private View bindAccountView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.account_list_item, parent, false);
            holder = new AccountArrayAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountArrayAdapter.ViewHolder)convertView.getTag();
        }

        holder.bind((PMAccount) getListItem(position).getValue());
        return convertView;
    }

    /**
     * Maps a flat position onto the two lists. For example, with one row in favoriteItems,
     * position 3 resolves to nearbyItems.get(2).
     */
    public ListItem getListItem(int position) {
        return position < favoriteItems.size() ? favoriteItems.get(position) :
                nearbyItems.get(position - favoriteItems.size());
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public int getCount() {
        return favoriteItems.size() + nearbyItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position).getType();
    }

    /**
     * Must cover both type values that getListItem can return, 0 and 1, so the list keeps separate
     * recycle pools for header rows and account rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Refreshes the list even when notifyOnChange is false, because every visible distance depends
     * on this value.
     */
    public void setLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    /**
     * Only reached when location is non-null. distanceBetween writes the distance in meters into
     * results[0], and dividing by 1609.34 gives miles, so 3218.68 m becomes 2.0.
     */
    private float distanceMiles(PMAccount account) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(),
                location.getLongitude(),
                account.getLatitude(),
                account.getLongitude(),
                results);

        // Result is in meters, convert to miles
        return results[0] / 1609.34f;
    }

    /**
     * Adds list-specific details on top of the account binding shared through AccountViewHolder.
     */
    private class ViewHolder extends AccountViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(PMAccount item) {
            super.bind(item);

            if(isFavorite()) {
                favoriteIndicatorView.setVisibility(View.VISIBLE);
            } else {
                favoriteIndicatorView.setVisibility(View.GONE);
            }

            subtitleView.setText(DisplayHelper.formatAddress(account));

            if(!TextUtils.isEmpty(account.getPhone())) {
                // Formats the number for the device's default country code; the view is hidden
                // when the account has no phone number.
                phoneView.setText(PhoneNumberUtils.formatNumber(account.getPhone(), Locale.getDefault().getCountry()));
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }

            if(location != null) {
                distanceView.setText(context.getString(R.string.account_list_distance_away,
                        distanceFormat.format(distanceMiles(account))));
                distanceView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setVisibility(View.GONE);
            }

        }

        /**
         * Scans the favorite IDs held by MainApp one by one; a null array counts as no favorites.
         */
        private boolean isFavorite() {
            String[] favorites = MainApp.getInstance().getFavorites();
            if(favorites != null) {
                for(String id : favorites) {
                    if(account.getAccountId().equals(id)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

}
