/*
 * Feeds a RecyclerView with the user's favorite accounts, followed by one fixed footer row. Each
 * favorite row shows the account info and, as PassView children, any coupon templates the account
 * carries. Tapping the account opens its details screen. A coupon's strip image or Use Now button
 * creates a pass, and its Learn More button opens the template details. Creating a pass goes
 * through the consumer API when the user is signed in; otherwise the login screen is started with
 * the template attached.
 */
package com.selbetia.passconnect.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.ui.AccountViewHolder;
import com.selbetia.passconnect.ui.activity.AccountDetailsActivity;
import com.selbetia.passconnect.ui.activity.LoginActivity;
import com.selbetia.passconnect.ui.activity.RedeemPassActivity;
import com.selbetia.passconnect.ui.activity.TemplateDetailsActivity;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.views.PassView;
import com.selbetia.toolkit.utils.iM3ScreenHelper;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PMAccount> accounts = new ArrayList<>();
    /**
     * Used both for inflating views and for starting activities, including ones started for a
     * result.
     */
    Activity activity;

    public FavoritesAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        //Footer
        if (viewType == 1) {
            TextView footer = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.common_list_footer, parent, false);
            viewHolder = new FooterViewHolder(footer);

        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.favorite_list_item, parent, false);
            viewHolder = new FavoriteViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding because its text and icon are set when it is created.
        if (holder instanceof FavoriteViewHolder) {
            PMAccount item = accounts.get(position);
            ((FavoriteViewHolder) holder).bind(item);
        }
    }

    /**
     * Only appends to the list; unlike removeAccount, it sends no change notification.
     */
    public void addAccount(@NonNull PMAccount account) {
        accounts.add(account);
    }

    /**
     * Matches by account ID, so every entry with that ID is removed. The index steps back after
     * each removal so that the element shifted into slot i is still checked. Each removal notifies
     * its own position.
     */
    public void removeAccount(@NonNull PMAccount account) {
        for(int i = 0; i < accounts.size(); i++) {
            if(account.getAccountId().equals(accounts.get(i).getAccountId())) {
                accounts.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    public void clear() {
        accounts.clear();
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer, so three accounts give a count of four.
        return accounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position: with three accounts, position 3 is the footer
        // and positions 0 to 2 are favorites.
        if (position == getItemCount() - 1) {
            return 1; //Footer
        } else {
            return 0; //Favorite
        }
    }

    protected class FavoriteViewHolder extends AccountViewHolder implements View.OnClickListener {

        private View shadowView;
        private LinearLayout couponContainer;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            // Only the account info area opens the details screen; the coupon views handle their
            // own taps.
            itemView.findViewById(R.id.account_info).setOnClickListener(this);
        }

        @Override
        public void bind(@NonNull PMAccount item) {
            super.bind(item);
            shadowView = itemView.findViewById(R.id.account_info_shadow);
            couponContainer = (LinearLayout) itemView.findViewById(R.id.coupon_container);
            // A recycled holder still contains the coupons of its previous account, so the
            // container is emptied before new ones are added.
            couponContainer.removeAllViews();

            List<PMSearchPassTemplate> coupons = getCouponTemplates();
            // The shadow and the coupon container are shown or hidden together, depending on
            // whether the account has any coupon templates.
            if (!coupons.isEmpty()) {
                shadowView.setVisibility(View.VISIBLE);
                couponContainer.setVisibility(View.VISIBLE);
                addCouponViews(coupons);
            } else {
                shadowView.setVisibility(View.GONE);
                couponContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps only COUPON templates, in their original order; a null template list gives an
         * empty result.
         */
        private List<PMSearchPassTemplate> getCouponTemplates() {
            List<PMSearchPassTemplate> coupons = new ArrayList<>();
            if (account.getTemplates() != null) {
                for (PMSearchPassTemplate t : account.getTemplates()) {
                    if (t.getPassTemplateType() == PMTypes.PassType.COUPON) {
                        coupons.add(t);
                    }
                }
            }
            return coupons;
        }

        private void addCouponViews(@NonNull List<PMSearchPassTemplate> coupons) {
            Iterator<PMSearchPassTemplate> iterator = coupons.iterator();
            while (iterator.hasNext()) {
                final PMSearchPassTemplate coupon = iterator.next();
                PassView passView = new PassView(activity);
                passView.setStripImageUrl(coupon.getCurrentStripImageUrl());

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        purchasePass(coupon);
                    }
                };

                passView.setStripImageClickListener(clickListener);
                passView.showUseNowButton(true).setOnClickListener(clickListener);
                passView.showLearnMoreButton(true).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTemplateDetails(coupon);
                    }
                });

                LinearLayout.LayoutParams passParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Adds a 10 dp gap below every coupon except the last, so the stack has no
                // trailing space.
                if (iterator.hasNext()) {
                    passParams.bottomMargin =
                            iM3ScreenHelper.dpToPx(activity, 10);
                }
                couponContainer.addView(passView, passParams);
            }
        }

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.account_info:
                    Intent intent = new Intent(activity, AccountDetailsActivity.class);
                    // The details screen receives the account and an is_favorite flag set to true,
                    // and is started for a result so this activity gets a callback when it
                    // finishes.
                    intent.putExtra("account", account);
                    intent.putExtra("is_favorite", true);
                    activity.startActivityForResult(intent, 201);
                    break;
            }
        }

    }

    /**
     * When signed in, asks the API to create a pass from the template while a progress dialog is
     * shown. On completion it dismisses the dialog, registers for GCM and opens the redeem screen
     * with the new pass. Otherwise it starts the login screen for a result, carrying the template.
     */
    public void purchasePass(PMSearchPassTemplate template) {
        if (PassMarketConsumerAPI.isAuthenticated()) {
            PassMarketConsumerAPI.createPass(template.getPassTemplateId(),
                    new ProgressDialogConnectionListener<PMConsumerPass>(activity) {

                        @Override
                        public void onCompleted(PMConsumerPass response) {
                            openRedeemScreen(response);
                        }

                        public void openRedeemScreen(PMConsumerPass consumerPass) {
                            dismissProgressDialog();
                            MainApp.getInstance().registerGcm();

                            //Launch redeem activity
                            Intent intent = new Intent(activity, RedeemPassActivity.class);
                            intent.putExtra("pass", consumerPass);
                            activity.startActivity(intent);
                        }
                    }).start();

        } else {
            // Launch Login Screen
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("template", template);
            activity.startActivityForResult(intent, 202);
        }
    }

    private void openTemplateDetails(PMSearchPassTemplate template) {
        Intent intent = new Intent(activity, TemplateDetailsActivity.class);
        intent.putExtra("template", template);
        activity.startActivity(intent);
    }

    /**
     * The footer text and top icon are fixed at creation, which is why onBindViewHolder skips this
     * holder.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(TextView footerView) {
            super(footerView);
            footerView.setText(R.string.favorites_footer);
            footerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_favorites, 0, 0);
        }
    }
}
