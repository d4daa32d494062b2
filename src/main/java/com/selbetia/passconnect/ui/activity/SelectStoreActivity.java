/*
 * Shows a paged list of accounts found by a search near the device's location, and returns the
 * tapped account to the caller. The search request comes from the intent or starts empty, is
 * limited to the app's agency when one is set, and asks for 20 results a page. When the location
 * client becomes available, the last known location fills in coordinates and loads page 1. With no
 * location, the spinner footer is swapped for a message and nothing loads. The worker fragment's
 * connection doubles as the in-flight flag, so only one page loads at a time. Scrolling near the
 * end requests the next page until the adapter holds the server's total count.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.ui.EndlessScrollListener;
import com.selbetia.passconnect.ui.adapter.AccountArrayAdapter;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.smoothiefactory.passconnect.R;

public class SelectStoreActivity extends SideNavActivity implements AdapterView.OnItemClickListener {
	ListView listView;
	View progressFooter;

	AccountArrayAdapter accountAdapter;
	SearchRequest searchRequest;
	/**
	 * Last page loaded successfully; 0 until page 1 arrives.
	 */
	int currentPage;
	/**
	 * Total result count reported by the server on the latest response, used to stop endless
	 * scrolling.
	 */
	int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_select_store);
		setContentView(R.layout.select_store_activity);
		setupListView();

		searchRequest = getIntent().getParcelableExtra("search_request");
		if (searchRequest == null) {
			searchRequest = new SearchRequest();
		}
		if (!TextUtils.isEmpty(mainApp.getAgencyId())) {
			searchRequest.setAgencyId(mainApp.getAgencyId());
		}
		// The page is reset to 1 whatever the incoming request carried, and the counters start at
		// zero.
		searchRequest.setPageSize(20).setPage(1);
		totalCount = 0;
		currentPage = 0;

		mainApp.addLocationClientListener(new MainApp.OnLocationClientAvailableListener() {
			@Override
			public void onLocationClientAvailable(GoogleApiClient locationClient) {
				Location location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
				if(location == null) {
					// No search will start without a location, so the spinner is removed before
					// the explanatory footer is added.
					listView.removeFooterView(progressFooter);

					TextView locationDisabledFooter = (TextView)getLayoutInflater().inflate(R.layout.common_list_footer, listView, false);
					locationDisabledFooter.setText(R.string.select_store_location_disabled);
					locationDisabledFooter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_favorites, 0, 0);
					listView.addFooterView(locationDisabledFooter);
				} else {
					// The location goes to both the adapter and the request, then the first page
					// is fetched.
					accountAdapter.setLocation(location);
					searchRequest.setLatitude(location.getLatitude()).setLongitude(location.getLongitude());
					loadPage(1);
				}
			}
		});

	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The side drawer is turned off and an up arrow shown in its place.
		setDrawerEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any search still running when the activity is destroyed.
		if(workerFragment.getConnection() != null) {
			workerFragment.getConnection().cancel();
		}
	}

	private synchronized void loadPage(final int page) {
		// A call made while a search is running is dropped, not queued.
		if (workerFragment.getConnection() == null) {
			listView.removeFooterView(progressFooter);
			// The footer is removed first so it is never attached twice, and it is added as not
			// selectable.
			listView.addFooterView(progressFooter, null, false);

			// The page is written into the shared request object, so a retry sends the same
			// request again.
			searchRequest.setPage(page);

			PMConnection connection = PassMarketConsumerAPI.searchForAccounts(searchRequest, new PMConnectionListener<SearchAccountResponse>() {
				@Override
				public void onStarted(PMConnection<SearchAccountResponse> pmConnection) {
				}

				@Override
				public void onCompleted(SearchAccountResponse request) {
					handleResponse(request);
				}

				@Override
				public void onCanceled() {
					resetLoading();
				}

				@Override
				public void onFailed(PMError error) {
					resetLoading();
					new ErrorHandler.Retry(SelectStoreActivity.this) {
						@Override
						protected void onRetry() {
							// Retry reloads the same page, while cancelling the error closes the
							// whole screen.
							loadPage(page);
						}

						@Override
						protected void onCancel() {
							finish();
						}
					}.handleError(error);
				}

				private void resetLoading() {
					// Clearing the connection is what allows the next loadPage or onLoadMore to
					// start a request.
					workerFragment.setConnection(null);
					listView.removeFooterView(progressFooter);
				}

				public void handleResponse(SearchAccountResponse response) {
					resetLoading();
					// currentPage only advances on success, so a failed page is requested again on
					// the next scroll.
					currentPage = page;
					totalCount = response.getTotalResultCount();
					accountAdapter.addAccountArray(response.getResults());
				}
			});
			connection.start();
			workerFragment.setConnection(connection);
		}
	}

	private void setupListView() {
		listView = (ListView)findViewById(R.id.list);

		progressFooter = LayoutInflater.from(this).inflate(R.layout.common_progress_bar_list_item, listView, false);
		listView.addFooterView(progressFooter, null, false);

		accountAdapter = new AccountArrayAdapter(this);
		listView.setAdapter(accountAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore() {
				// Example: with totalCount 45 and 40 items in the adapter after page 2, scrolling
				// loads page 3. Once the count reaches 45, no more pages load.
				if (workerFragment.getConnection() == null && accountAdapter.getCount() < totalCount) {
					loadPage(currentPage + 1);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Footer rows report -2 and are ignored. Only list items of type 1 hold a PMAccount, so
		// other item types are not returned.
		boolean isItemClickable = (adapterView.getAdapter().getItemViewType(position) != -2);
		if (isItemClickable &&
				accountAdapter.getListItem(position).getType() == 1) {
			PMAccount account = (PMAccount)accountAdapter.getListItem(position).getValue();
			returnAccount(account);
		}
	}

	protected void returnAccount(@NonNull PMAccount account) {
		Intent data = new Intent();
		data.putExtra("account", account);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
