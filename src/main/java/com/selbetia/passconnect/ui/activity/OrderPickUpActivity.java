/*
 * Picks the pickup time of an order. Only 15-minute slots of the next seven days at which the
 * store is open, from its hours of operation, are offered: a day spinner and a time spinner for
 * that day. Continue stores the chosen time as the order date and opens the review.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMHoursOfOperation;
import com.selbetia.passconnect.models.HoursOfOperationDay;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.ui.adapter.HoursOperationDayAdapter;
import com.selbetia.passconnect.ui.adapter.HoursOperationTimeAdapter;
import com.selbetia.passconnect.utils.DateHelper;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressBarConnectionListener;
import com.smoothiefactory.passconnect.R;

import java.util.Date;
import java.util.List;

public class OrderPickUpActivity extends BaseActivity {

	Order order;
	private HoursOperationDayAdapter dayAdapter;
	private HoursOperationTimeAdapter timeAdapter;
	private Spinner daySpinner;
	private Spinner timeSpinner;
	private View continueButton;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitle( R.string.order_pick_up_title );
		setContentView( R.layout.order_pick_up_activity );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		order = getIntent().getParcelableExtra( "order" );
		( ( TextView ) findViewById( R.id.account_name ) ).setText( order.getAccountName() );

		dayAdapter = new HoursOperationDayAdapter( this );
		timeAdapter = new HoursOperationTimeAdapter( this );
		daySpinner = ( Spinner ) findViewById( R.id.day_spinner );
		timeSpinner = ( Spinner ) findViewById( R.id.time_spinner );
		timeSpinner.setAdapter( timeAdapter );
		daySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				timeAdapter.clear();
				timeAdapter.addDayTimes( dayAdapter.getDay( position ) );
				timeSpinner.setSelection( 0 );
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {
			}
		} );

		continueButton = findViewById( R.id.btn_continue );
		continueButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				continueToReview();
			}
		} );

		loadHours();
	}

	private void loadHours() {
		continueButton.setEnabled( false );
		PassMarketConsumerAPI.getHours( order.getAccountId(), new ProgressBarConnectionListener<PMHoursOfOperation>( ( ProgressBar ) findViewById( R.id.progress_bar ) ) {
			@Override
			public void onCompleted( PMHoursOfOperation hours ) {
				super.onCompleted( hours );
				showDays( HoursOfOperationDay.listAvailableDays( hours ) );
			}

			@Override
			public void onFailed( PMError error ) {
				super.onFailed( error );
				// Retry asks for the hours again; cancel goes back to the cart.
				new ErrorHandler.Retry( OrderPickUpActivity.this ) {
					@Override
					protected void onRetry() {
						loadHours();
					}

					@Override
					protected void onCancel() {
						finish();
					}
				}.handleError( error );
			}
		} ).start();
	}

	/**
	 * A store with no open slot in the coming week gets a message instead of the spinners, and the
	 * order cannot go on.
	 */
	final void showDays( List<HoursOfOperationDay> days ) {
		if ( days.isEmpty() ) {
			findViewById( R.id.no_pickup_times ).setVisibility( View.VISIBLE );
			return;
		}

		dayAdapter.setDays( days );
		daySpinner.setAdapter( dayAdapter );
		findViewById( R.id.pickup_time_container ).setVisibility( View.VISIBLE );
		continueButton.setEnabled( true );
	}

	final void continueToReview() {
		order.setDate( DateHelper.toCalendar( ( Date ) timeSpinner.getSelectedItem() ) );

		Intent intent = new Intent( this, OrderReviewActivity.class );
		intent.putExtra( "order", order );
		startActivity( intent );
	}
}
