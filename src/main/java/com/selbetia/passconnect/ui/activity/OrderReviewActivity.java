/*
 * Shows the cart for a pending order with its pickup time and totals, and routes the user to
 * payment. onCreate binds the views first, then reads the "order" extra, formats the pickup time
 * and sets up a swipeable cart list. Swiping out items refreshes the totals, and removing the last
 * item restarts ordering. Continue either opens the payment-method screen or, if gift cards exist
 * and the user accepts, runs a gift card picker for a result and jumps straight to confirmation
 * with the card applied.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.CartHost;
import com.selbetia.passconnect.ui.CartItemSwipeHandler;
import com.selbetia.passconnect.ui.DividerItemDecoration;
import com.selbetia.passconnect.ui.OrderItemAdapterObserver;
import com.selbetia.passconnect.ui.adapter.OrderItemAdapter;
import com.selbetia.passconnect.utils.DateHelper;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrderReviewActivity extends BaseActivity implements CartHost {

	/**
	 * Shared with the adapter observer and the swipe handler, which read it as items change; it is
	 * passed on unchanged to the next payment screen.
	 */
	Order order;

	private final UsdCurrencyFormatter currencyFormatter = new UsdCurrencyFormatter();
	private OrderItemAdapter itemAdapter;
	private TextView accountNameView;
	private TextView pickupTimeView;
	private TextView subtotalView;
	private TextView taxView;
	private TextView totalView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setTitle( R.string.title_order_review );
		setContentView( R.layout.order_review_activity );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// Assigns the view fields and the continue click handler; it must run before the setText
		// calls below, which use those fields.
		setupViews();

		order = getIntent().getParcelableExtra( "order" );
		accountNameView.setText( order.getAccountName() );

		final DateFormat timeDisplayFormat = new SimpleDateFormat( "h:mm a", Locale.getDefault() );
		final String time = timeDisplayFormat.format( order.getDate().getTime() );
		// For today or tomorrow the label carries only the time. Any other day adds a short M/d/yy
		// date before the time.
		if ( DateHelper.isToday( order.getDate() ) ) {
			pickupTimeView.setText( this
					.getString( R.string.order_review_pickup_time_today, time ) );
		} else if ( DateHelper.isTomorrow( order.getDate() ) ) {
			pickupTimeView.setText( this
					.getString( R.string.order_review_pickup_time_tomorrow, time ) );
		} else {
			final DateFormat dateDisplayFormat = new SimpleDateFormat( "M/d/yy", Locale.getDefault() );
			final String date = dateDisplayFormat.format( order.getDate().getTime() );
			pickupTimeView.setText( this
					.getString( R.string.order_review_pickup_time, date, time ) );
		}

		setupCartList();
		this.updateTotals();
	}

	@Override
	protected void onActivityResult( int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		// Only the gift-card picker started with request code 206 and finishing with result code
		// 302 is handled; other results are ignored.
		if (requestCode == 206 && resultCode == 302) {
			GiftCard selectedGiftCard = data.getParcelableExtra( "gift_card" );

			// Set the gift card amount to either the order total, or the card balance, whichever
			// is smaller
			BigDecimal amount = selectedGiftCard.getBalance().min( order.getTotal() );
			selectedGiftCard.setBalance( amount );
			order.setGiftCard( selectedGiftCard );

			openOrderConfirmPayment();
		}
	}

	/**
	 * Only looks up the totals and header views and wires the continue button.
	 */
	private void setupViews() {

		accountNameView = ( TextView ) findViewById( R.id.account_name );
		pickupTimeView = ( TextView ) findViewById( R.id.pickup_time );
		subtotalView = ( TextView ) findViewById( R.id.subtotal );
		taxView = ( TextView ) findViewById( R.id.tax );
		totalView = ( TextView ) findViewById( R.id.total );

		findViewById( R.id.btn_continue ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {

				continueToPayment();
			}
		} );
	}

	private void setupCartList() {
		final RecyclerView recyclerView = ( RecyclerView ) findViewById( R.id.cart_item_list );
		recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
		recyclerView.addItemDecoration(
				new DividerItemDecoration( R.drawable.list_divider ) );

		itemAdapter = new OrderItemAdapter( this, order.getItems() );
		itemAdapter.registerAdapterDataObserver(
				new OrderItemAdapterObserver( order, itemAdapter ) );
		recyclerView.setAdapter( itemAdapter );

		final ItemTouchHelper itemTouchHelper =
				new ItemTouchHelper( new CartItemSwipeHandler( itemAdapter ) {

					@Override
					protected void onItemRemoved() {
						// Swiping out the last item sends the user back to start a new order
						// instead of showing an empty cart with zero totals.
						if ( order.getTotalQuantity() > 0 ) {
							updateTotals();
						} else {
							startNewOrder();
						}
					}
				} );
		itemTouchHelper.attachToRecyclerView( recyclerView );
	}

	@Override
	public void addItem( @NonNull final OrderItem item ) {
		// An item already in the list (by equals) is not added again; the rows are re-bound
		// instead, so the visible cart stays in step with the shared item.
		final List<OrderItem> items = itemAdapter.getItems();
		if ( !items.contains( item ) ) {
			itemAdapter.addItem( item );
		} else {
			itemAdapter.notifyDataSetChanged();
		}
		updateTotals();
	}

	/**
	 * Formats the subtotal, tax and total as the order computes them, so it must be called after
	 * any change to the order's items.
	 */
	final void updateTotals() {
		subtotalView.setText( currencyFormatter.formatAmount( order.getSubtotal() ) );
		taxView.setText( currencyFormatter.formatAmount( order.getTaxTotal() ) );
		totalView.setText( currencyFormatter.formatAmount( order.getTotal() ) );
	}

	final void startNewOrder() {
		final Intent intent = new Intent( this, OrderAheadActivity.class );
		// CLEAR_TOP with SINGLE_TOP reuses an OrderAheadActivity already in the back stack,
		// delivering this intent to it, and drops the screens above it; clear_cart asks it to
		// empty the cart.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.putExtra( "clear_cart", true );
		startActivity( intent );
	}

	final void continueToPayment() {

		// Any non-null result from getPassesByType counts as gift cards being available.
		boolean giftCardsAvailable = mainApp.getPassesByType( PMTypes.PassType.GIFT ) != null;
		if ( !giftCardsAvailable ) {
			openPaymentMethod();
		} else {
			final DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// Declining clears any gift card left on the order by an earlier attempt
					// before moving on.
					order.setGiftCard( ( GiftCard ) null );
					openPaymentMethod();
				}
			};

			final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					Intent intent = new Intent( OrderReviewActivity.this, SelectGiftCardActivity.class );
					intent.putExtra( "account_id", order.getAccountId() );
					// The result arrives in onActivityResult, which applies the card and skips the
					// payment-method screen.
					startActivityForResult( intent, 206 );
				}
			};

			new AlertDialog.Builder( this )
					.setMessage( R.string.order_review_apply_gift_card )
					.setPositiveButton( R.string.yes, positiveClick )
					.setNegativeButton( R.string.no, negativeClick )
					.show();
		}
	}

	final void openPaymentMethod() {
		Intent intent = new Intent( this, PaymentMethodActivity.class );
		intent.putExtra( "order", order );
		startActivity( intent );
	}

	private void openOrderConfirmPayment() {
		Intent intent = new Intent( this, OrderConfirmPaymentActivity.class );
		intent.putExtra( "order", order );
		startActivity( intent );
	}

}
