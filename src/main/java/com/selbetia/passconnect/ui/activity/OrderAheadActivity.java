/*
 * Order-ahead shopping for one store: the store's menu and its favorite orders sit in tabs above a
 * sliding cart. Items picked from either tab go into the cart, which is hidden while it is empty.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.CartFragment;
import com.selbetia.passconnect.ui.CartHost;
import com.selbetia.passconnect.ui.FavoriteOrdersFragment;
import com.selbetia.passconnect.ui.InventoryCallbacks;
import com.selbetia.passconnect.ui.OrderAheadMenuFragment;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAheadActivity extends BaseActivity implements CartHost, InventoryCallbacks {

	private SlidingUpPanelLayout slidingLayout;
	private OrderAheadMenuFragment menuFragment;
	private FavoriteOrdersFragment favoriteOrdersFragment;
	private CartFragment cartFragment;
	private List<PMInventoryItem> inventory = new ArrayList<>();

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.order_ahead_activity );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		final PMAccount account = getIntent().getParcelableExtra( "account" );
		setTitle( account.getAccountName() );

		slidingLayout = ( SlidingUpPanelLayout ) findViewById( R.id.sliding_layout );

		final FragmentManager fm = getFragmentManager();
		// Fragments restored by the framework are reused, so a recreated screen holds each only once.
		if ( savedInstanceState == null ) {
			menuFragment = OrderAheadMenuFragment.newInstance( account.getAccountId() );
			favoriteOrdersFragment = FavoriteOrdersFragment.newInstance( account.getAccountId() );
			cartFragment = new CartFragment();
			fm.beginTransaction()
					.add( R.id.tab_container, menuFragment, "menu" )
					.add( R.id.tab_container, favoriteOrdersFragment, "favorites" )
					.hide( favoriteOrdersFragment )
					.add( R.id.cart_container, cartFragment, "cart" )
					.commit();
		} else {
			menuFragment = ( OrderAheadMenuFragment ) fm.findFragmentByTag( "menu" );
			favoriteOrdersFragment = ( FavoriteOrdersFragment ) fm.findFragmentByTag( "favorites" );
			cartFragment = ( CartFragment ) fm.findFragmentByTag( "cart" );
			fm.beginTransaction().show( menuFragment ).hide( favoriteOrdersFragment ).commit();
		}
		cartFragment.addAccount( account );

		setupTabs();
	}

	/**
	 * The favorites tab is offered only once an order has been saved as a favorite; without tabs
	 * the menu is shown alone.
	 */
	private void setupTabs() {
		final TabLayout tabLayout = ( TabLayout ) findViewById( R.id.tabs );
		if ( !SavedOrdersManager.hasFavoriteOrders() ) {
			tabLayout.setVisibility( View.GONE );
			return;
		}

		tabLayout.addTab( tabLayout.newTab().setText( R.string.title_menu ) );
		tabLayout.addTab( tabLayout.newTab().setText( R.string.title_favorites ) );
		tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected( TabLayout.Tab tab ) {
				if ( tab.getPosition() == 0 ) {
					getFragmentManager().beginTransaction().show( menuFragment ).hide( favoriteOrdersFragment ).commit();
				} else {
					getFragmentManager().beginTransaction().show( favoriteOrdersFragment ).hide( menuFragment ).commit();
				}
			}

			@Override
			public void onTabUnselected( TabLayout.Tab tab ) {
			}

			@Override
			public void onTabReselected( TabLayout.Tab tab ) {
			}
		} );
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );

		// Sent by OrderReviewActivity when its last item was swiped away, to start over.
		if ( intent.getBooleanExtra( "clear_cart", false ) ) {
			cartFragment.clearCart();
			setCartVisible( false );
		}
	}

	/**
	 * Showing the cart collapses it to its bar only when it was hidden, so an expanded cart stays
	 * open.
	 */
	public void setCartVisible( boolean visible ) {
		if ( !visible ) {
			slidingLayout.setPanelState( SlidingUpPanelLayout.PanelState.HIDDEN );
		} else if ( slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ) {
			slidingLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
		}
	}

	@Override
	public void addItem( @NonNull OrderItem item ) {
		cartFragment.addItem( item );
		setCartVisible( true );
	}

	/**
	 * Favorite orders are shown only now, because their rows mark items missing from this
	 * inventory.
	 */
	@Override
	public void onItemsLoaded( @Nullable List<PMInventoryItem> items ) {
		inventory = items != null ? items : new ArrayList<PMInventoryItem>();
		favoriteOrdersFragment.showOrders();
	}

	/**
	 * The query is an inventory item id; true when the loaded inventory still offers that item.
	 */
	@Override
	public boolean onQuerySubmitted( @NonNull String query ) {
		for ( PMInventoryItem item : inventory ) {
			if ( query.equals( item.getId() ) ) {
				return true;
			}
		}
		return false;
	}
}
