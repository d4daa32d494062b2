/*
 * Shows the receipt for a placed order and lets the user save it as a named favorite before
 * leaving. The order arrives as the "order" parcelable extra and must be read before anything else
 * runs, because the detail binding and the default favorite name both read it. onCreate fills the
 * receipt views first, then wires the save switch and name field that finishAndNavigate later
 * reads. Both the Done menu item and the back button go through finishAndNavigate, which stores
 * the favorite if requested and then opens the home screen for the build's app type.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.PaymentCard;
import com.selbetia.passconnect.utils.DateHelper;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.selbetia.toolkit.utils.iM3CreditCardHelper;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class OrderReceiptActivity extends BaseActivity {

	/**
	 * Set once in onCreate from the launching intent, and read by every binding method and by
	 * finishAndNavigate.
	 */
	private Order order;
	private Switch saveOrderSwitch;
	EditText orderNameEditText;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitle( R.string.title_order_receipt );
		setContentView( R.layout.order_receipt_activity );

		// Must come before bindOrderDetails and setupSaveOrderViews, which both dereference order.
		order = getIntent().getParcelableExtra( "order" );

		bindOrderDetails();

		// This call looks up the favorite name field and the save switch and
		// wires them together; finishAndNavigate and getOrderName depend on these fields being set
		// here.
		setupSaveOrderViews();

	}

	private void setupSaveOrderViews() {

		final View nameDividerView = findViewById( R.id.save_order_name_divider );

		orderNameEditText = ( EditText ) findViewById( R.id.save_order_name );
		// The hint is the fallback name that getOrderName uses when the field is left empty.
		orderNameEditText.setHint( buildDefaultOrderName() );

		saveOrderSwitch = ( Switch ) findViewById( R.id.save_order_switch );
		saveOrderSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked ) {
				// The name field and its divider are visible only while saving is switched on;
				// their starting visibility comes from the layout.
				if ( isChecked ) {
					nameDividerView.setVisibility( View.VISIBLE );
					orderNameEditText.setVisibility( View.VISIBLE );
				} else {
					nameDividerView.setVisibility( View.GONE );
					orderNameEditText.setVisibility( View.GONE );
				}
			}
		} );

	}

	private void bindOrderDetails() {
		( ( TextView ) findViewById( R.id.confirmation_number ) ).setText( String.valueOf( order.getQuantity() ) );

		// The pickup line is built from getDate and the order line from getScheduledDate, and both
		// go through the same day and time formatting.
		setPickupTime( order.getDate() );
		setOrderTime( order.getScheduledDate() );

		addTenderRows();
		showStoreInfo( order.getAccount() );
	}

	private void setPickupTime( @NonNull Calendar pickupTime ) {
		final TextView pickupTimeView = ( TextView ) findViewById( R.id.pickup_time );
		final String dayText = formatDayLabel( pickupTime );
		final String timeText = formatTime( pickupTime );
		pickupTimeView.setText( getString( R.string.order_receipt_pickup_time, dayText, timeText ) );
	}

	private void setOrderTime( @NonNull Calendar orderTimestamp ) {
		final TextView orderTimeView = ( TextView ) findViewById( R.id.order_time );
		final String dayText = formatDayLabel( orderTimestamp );
		final String timeText = formatTime( orderTimestamp );
		orderTimeView.setText( getString( R.string.order_receipt_order_time, dayText, timeText ) );
	}

	/**
	 * Static, so the label strings come from the static mainApp rather than the activity. A
	 * timestamp for the current day gives the "today" string, one for the next day gives
	 * "tomorrow", and anything else falls through to a numeric month/day/four-digit-year date.
	 */
	private static String formatDayLabel( final Calendar orderTimeStamp ) {
		final String todayOrTomorrow = DateHelper.isToday( orderTimeStamp ) ? mainApp.getString( R.string.today )
				: DateHelper.isTomorrow( orderTimeStamp ) ? mainApp.getString( R.string.tomorrow ) : null;

		if ( todayOrTomorrow != null ) {
			// Return the human-readable label...
			return todayOrTomorrow;
		}

		// Or the date itself if the date isn't today or tomorrow...
		final DateFormat fmt = new SimpleDateFormat( "MM/dd/yyyy", Locale.getDefault() );
		return fmt.format( orderTimeStamp.getTime() );
	}

	private static String formatTime( final Calendar orderTimeStamp ) {
		final DateFormat fmt = new SimpleDateFormat( "h:mm a", Locale.getDefault() );
		return fmt.format( orderTimeStamp.getTime() );
	}

	/**
	 * Each tender row is inserted at the divider's index plus one, so every new row lands directly
	 * under the divider and pushes earlier rows down. For payment cards A then B, the receipt
	 * lists B above A.
	 */
	private void addTenderRows() {
		final ViewGroup receiptContainer = ( ViewGroup ) findViewById( R.id.receipt_container );

		for ( PaymentCard paymentCard : order.getPaymentCards() ) {
			// Passing false for attachToRoot takes layout params from the container without adding
			// the row, so addView below controls where it goes.
			final View paymentRow = getLayoutInflater().inflate( R.layout.receipt_tender_item_row, receiptContainer, false );

			// Card number
			final TextView cardNumberView = ( TextView ) paymentRow.findViewById( R.id.card_number );
			cardNumberView.setText( getString( R.string.order_receipt_ending_in, iM3CreditCardHelper
					.getLastFour( paymentCard.getCardNumber() ) ) );

			int drawableResId;
			// Gift cards always get the gift icon; other cards get an icon that CreditCard picks
			// from the card number.
			if ( paymentCard instanceof GiftCard ) {
				drawableResId = R.drawable.cc_gift;
			} else {
				drawableResId = CreditCard.getCardIcon( paymentCard.getCardNumber() );
			}
			cardNumberView.setCompoundDrawablesWithIntrinsicBounds( drawableResId, 0, 0, 0 );

			// Payment amount
			TextView amountView = ( TextView ) paymentRow.findViewById( R.id.payment_amount );
			amountView.setText( new UsdCurrencyFormatter().formatAmount( paymentCard.getAmountCharged() ) );

			// Add the row directly after the tenders divider
			receiptContainer.addView( paymentRow, receiptContainer.indexOfChild( findViewById( R.id.tenders_divider ) ) + 1 );
		}
	}

	private void showStoreInfo( PMAccount account ) {
		TextView text = ( TextView ) this.findViewById( R.id.store_name );
		text.setText( account.getAccountName() );

		text = ( TextView ) this.findViewById( R.id.store_address );
		text.setText( DisplayHelper.formatAddress( account ) );

		// With no phone number the phone view keeps the visibility set in the layout; otherwise
		// the number is formatted for the default locale's country code and shown.
		if ( account.getPhone() != null ) {
			String phone = PhoneNumberUtils.formatNumber( account.getPhone(), Locale.getDefault().getCountry() );
			final TextView phoneView = ( TextView ) this.findViewById( R.id.store_phone );
			phoneView.setText( phone );
			phoneView.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.order_receipt, menu );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;

		if ( item.getItemId() == R.id.menu_done ) {
			finishAndNavigate();
		} else {
			result = super.onOptionsItemSelected( item );
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never simply pops this screen; it takes the same
		// save-and-navigate path as the Done item.
		finishAndNavigate();
	}

	/**
	 * Counts the saved favorites for this account whose notes match the hint pattern and proposes
	 * the next number. The base hint is formatted with 0, and every "0" in it becomes a digit
	 * group in the regex. With three matching favorites, the hint is formatted with 4.
	 */
	private String buildDefaultOrderName() {
		final String baseName = getString( R.string.order_receipt_favorite_hint, 0 );
		final Pattern pattern = Pattern.compile( baseName.replace( "0", "(\\d+)" ) );
		int favoriteNameCount = 0;
		final List<Order> favoriteOrders = SavedOrdersManager.getFavoriteOrders( order.getAccountId() );
		if ( favoriteOrders != null ) {
			for ( Order favoriteOrder : favoriteOrders ) {
				// Favorites with null notes are skipped, so they never add to the count.
				if ( (favoriteOrder.getNotes() != null) && pattern.matcher( favoriteOrder.getNotes() ).matches() ) {
					favoriteNameCount++;
				}
			}
		}
		return getString( R.string.order_receipt_favorite_hint, favoriteNameCount + 1 );
	}

	/**
	 * An empty field falls back to the hint, so a saved favorite always gets a name, by default
	 * the numbered one from buildDefaultOrderName.
	 */
	private String getOrderName() {
		if ( orderNameEditText.getText().toString().isEmpty() ) {
			return orderNameEditText.getHint().toString();
		} else {
			return orderNameEditText.getText().toString();
		}
	}

	private void finishAndNavigate() {
		if ( saveOrderSwitch.isChecked() ) {
			// The chosen name is stored in the order's notes, which is the same field
			// buildDefaultOrderName matches against on later receipts.
			order.setNotes( getOrderName() );
			SavedOrdersManager.addFavoriteOrder( order );
		}

		final Intent intent;

		// The destination depends only on the build's app type: loyalty builds go to
		// LoyaltyActivity, wallet builds to WalletListActivity, and all others to SearchActivity.
		if ( BuildConfig.appType == AppType.LOYALTY ) {
			intent = new Intent( this, LoyaltyActivity.class );
		} else if ( BuildConfig.appType == AppType.WALLET ) {
			intent = new Intent( this, WalletListActivity.class );
		} else {
			intent = new Intent( this, SearchActivity.class );
		}

		// This activity finishes itself after starting the target; CLEAR_TOP also clears everything
		// above an instance of the target that already sits below it in the task.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
		finish();
	}

}
