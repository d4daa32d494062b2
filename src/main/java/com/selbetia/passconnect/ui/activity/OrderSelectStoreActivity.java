/*
 * Store picker for order-ahead, opened from the drawer. It requires login, unlocks the navigation
 * drawer that SelectStoreActivity locks, shows a one-time guide dialog, and hands the chosen store
 * to OrderAheadActivity.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.ui.OrderAheadGuideDialog;

public class OrderSelectStoreActivity extends SelectStoreActivity {

	@Override
	protected void onPostCreate( final Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );

		setDrawerEnabled( true );
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Verify we're logged in first!
		if ( !PassMarketConsumerAPI.isAuthenticated() ) {
			redirectToLogin( OrderSelectStoreActivity.class );
		} else
		// Show the Order Ahead Guide if it hasn't been shown yet
		if ( !mainApp.getPreferences().getBoolean( "did_show_order_ahead_guide", false ) ) {
			final OrderAheadGuideDialog dialog = OrderAheadGuideDialog.newInstance();
			dialog.show( getFragmentManager(), null );
		}
	}

	@Override
	protected void returnAccount( @NonNull final PMAccount account ) {
		// Starts a new OrderAheadActivity with the chosen account and leaves this picker on the
		// back stack.
		final Intent intent = new Intent( this, OrderAheadActivity.class );
		intent.putExtra( "account", account );
		startActivity( intent );
	}
}
