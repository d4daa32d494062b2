package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.api.response.SearchPassTemplateResponse;
import com.selbetia.passconnect.ui.EndlessScrollListener;
import com.selbetia.passconnect.ui.FixedMapFragment;
import com.selbetia.passconnect.ui.adapter.AccountArrayAdapter;
import com.selbetia.passconnect.ui.adapter.SearchTemplateListAdapter;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

/**
 * Searches merchants and pass templates by keyword, near the user or around a market, with an
 * optional category filter. Merchants open AccountDetailsActivity; a template's "use now" creates
 * the pass, signing the user in first when needed.
 */
public class SearchActivity extends SideNavActivity implements AdapterView.OnItemClickListener, SearchTemplateListAdapter.OnUseNowClickListener {
	/**
	 * The account the user last opened from search. LoginHelper reads it when the user signs in.
	 */
	private static PMAccount lastOpenedAccount;

	ListView listView;
	View progressFooter;
	TextView messageFooter;
	EditText keywordEdit;
	Button categoryButton;
	RadioGroup tabs;

	AccountArrayAdapter accountAdapter;
	SearchTemplateListAdapter templateAdapter;
	SearchRequest searchRequest;
	PMAccountCategory category;
	/** The device location, used for distances. */
	Location location;
	/** The point searched around: the device location or a market's centre. */
	Location searchCenter;

	final ResultPager<SearchAccountResponse> accountPager = new ResultPager<SearchAccountResponse>() {
		@Override
		PMConnection createConnection(SearchRequest request) {
			return PassMarketConsumerAPI.searchForAccounts(request, this);
		}

		@Override
		public void onCompleted(SearchAccountResponse response) {
			PMAccount[] results = response.getResults() != null ? response.getResults() : new PMAccount[0];
			for (PMAccount account : results) {
				if (matchesCategory(account)) {
					accountAdapter.addAccount(account);
					shownCount++;
				}
			}
			onPageLoaded(response.getTotalResultCount(), results.length);
		}
	};

	final ResultPager<SearchPassTemplateResponse> templatePager = new ResultPager<SearchPassTemplateResponse>() {
		@Override
		PMConnection createConnection(SearchRequest request) {
			return PassMarketConsumerAPI.searchForPassTemplates(request, this);
		}

		@Override
		public void onCompleted(SearchPassTemplateResponse response) {
			PMSearchPassTemplate[] results = response.getResults() != null ? response.getResults() : new PMSearchPassTemplate[0];
			for (PMSearchPassTemplate template : results) {
				if (template.getAccount() == null ? category == null : matchesCategory(template.getAccount())) {
					templateAdapter.add(template);
					shownCount++;
				}
			}
			onPageLoaded(response.getTotalResultCount(), results.length);
		}
	};

	public static PMAccount getLastOpenedAccount() {
		return lastOpenedAccount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_find);
		setContentView(R.layout.activity_search);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.search_map, new FixedMapFragment()).commit();
		}

		keywordEdit = (EditText) findViewById(R.id.search_keyword);
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_btn_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});

		// The button picks a category; with one picked, it clears the filter instead.
		categoryButton = (Button) findViewById(R.id.search_btn_category);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (category == null) {
					startActivityForResult(new Intent(SearchActivity.this, CategoryActivity.class), 1);
				} else {
					setCategory(null);
				}
			}
		});

		tabs = (RadioGroup) findViewById(R.id.search_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showCurrentList();
			}
		});

		listView = (ListView) findViewById(R.id.search_list);
		progressFooter = LayoutInflater.from(this).inflate(R.layout.common_progress_bar_list_item, listView, false);
		messageFooter = (TextView) getLayoutInflater().inflate(R.layout.common_list_footer, listView, false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore() {
				currentPager().loadMore();
			}
		});

		searchRequest = new SearchRequest();
		if (!TextUtils.isEmpty(mainApp.getAgencyId())) {
			searchRequest.setAgencyId(mainApp.getAgencyId());
		}
		searchRequest.setPageSize(20);

		search();
		if (getIntent().getBooleanExtra("center_of_market", false)) {
			chooseMarket();
		}

		// Without a market picked, the search centres on the device location once it is known.
		mainApp.addLocationClientListener(new MainApp.OnLocationClientAvailableListener() {
			@Override
			public void onLocationClientAvailable(GoogleApiClient locationClient) {
				location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
				if (location != null) {
					if (searchCenter == null) {
						searchCenter = location;
						search();
					} else {
						accountAdapter.setLocation(location);
					}
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// The drawer's markets item brings this screen to the front; Find goes back to the device
		// location.
		if (intent.getBooleanExtra("center_of_market", false)) {
			chooseMarket();
		} else if (location != null) {
			searchCenter = location;
			search();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		accountPager.cancel();
		templatePager.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setCategory((PMAccountCategory) data.getParcelableExtra("category"));
			}
		} else if (requestCode == 202) {
			// Login started by "use now": create the pass once signed in.
			if (resultCode == RESULT_OK) {
				createPass(this, (PMSearchPassTemplate) data.getParcelableExtra("template"));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts a new search for both lists with the typed keyword, the category and the search
	 * centre. Without a keyword or a centre the server is not asked and the lists stay empty.
	 */
	private void search() {
		String keyword = keywordEdit.getText().toString().trim();
		searchRequest.setKeyword(keyword.isEmpty() ? null : keyword);
		if (searchCenter != null) {
			searchRequest.setLatitude(searchCenter.getLatitude()).setLongitude(searchCenter.getLongitude());
		}

		accountPager.cancel();
		templatePager.cancel();
		// A new adapter brings back the favourites and nearby headers that clear() drops.
		accountAdapter = new AccountArrayAdapter(this);
		accountAdapter.setLocation(location);
		templateAdapter = new SearchTemplateListAdapter(this, this);
		showCurrentList();

		accountPager.loadPage(1);
		templatePager.loadPage(1);
	}

	private void setCategory(PMAccountCategory category) {
		this.category = category;
		if (category == null) {
			categoryButton.setText(R.string.search_category_all);
		} else {
			categoryButton.setText(getString(R.string.search_category_clear, category.getName()));
		}
		search();
	}

	/**
	 * True when no category is picked, or the account is in the picked category or one of its
	 * subcategories.
	 */
	private boolean matchesCategory(PMAccount account) {
		if (category == null) {
			return true;
		}
		if (account.getCategories() != null) {
			for (int id : account.getCategories()) {
				if (id == category.getId()) {
					return true;
				}
				if (category.getSubcategories() != null) {
					for (PMAccountCategory subcategory : category.getSubcategories()) {
						if (id == subcategory.getId()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Lets the user pick one of the markets; the search then centres on it. Centres come from
	 * search_market_area_centers ("latitude,longitude"), in the order of market_area_names.
	 */
	private void chooseMarket() {
		final String[] names = getResources().getStringArray(R.array.market_area_names);
		final String[] centers = getResources().getStringArray(R.array.search_market_area_centers);
		new AlertDialog.Builder(this)
				.setTitle(R.string.search_markets_title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < centers.length) {
							String[] latLng = centers[which].split(",");
							searchCenter = new Location("market");
							searchCenter.setLatitude(Double.parseDouble(latLng[0].trim()));
							searchCenter.setLongitude(Double.parseDouble(latLng[1].trim()));
							search();
						}
					}
				})
				.show();
	}

	private ResultPager<?> currentPager() {
		return tabs.getCheckedRadioButtonId() == R.id.search_tab_offers ? templatePager : accountPager;
	}

	private void showCurrentList() {
		if (currentPager() == templatePager) {
			listView.setAdapter(templateAdapter);
		} else {
			listView.setAdapter(accountAdapter);
		}
		updateFooter();
	}

	/**
	 * Shows the spinner while the current list loads, and a message when it has nothing to show.
	 */
	private void updateFooter() {
		ResultPager<?> pager = currentPager();
		listView.removeFooterView(progressFooter);
		listView.removeFooterView(messageFooter);
		if (pager.connection != null) {
			listView.addFooterView(progressFooter, null, false);
		} else if (pager.shownCount == 0) {
			boolean canSearch = searchRequest.getKeyword() != null || searchCenter != null;
			messageFooter.setText(canSearch ? R.string.search_no_results : R.string.search_enter_keyword);
			listView.addFooterView(messageFooter, null, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only rows of view type 1 in the merchant list hold a PMAccount.
		if (currentPager() == accountPager && position < accountAdapter.getCount()
				&& accountAdapter.getItemViewType(position) == 1) {
			lastOpenedAccount = (PMAccount) accountAdapter.getListItem(position).getValue();

			Intent intent = new Intent(this, AccountDetailsActivity.class);
			intent.putExtra("account", lastOpenedAccount);
			startActivity(intent);
		}
	}

	@Override
	public void onUseNowClick(PMSearchPassTemplate template) {
		useTemplate(this, template);
	}

	/**
	 * "Use now" on a template, here and on the merchant page: creates the pass, or signs in first
	 * (request 202, whose result hands the template to createPass).
	 */
	static void useTemplate(Activity activity, PMSearchPassTemplate template) {
		if (PassMarketConsumerAPI.isAuthenticated()) {
			createPass(activity, template);
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("template", template);
			activity.startActivityForResult(intent, 202);
		}
	}

	static void createPass(final Activity activity, PMSearchPassTemplate template) {
		PassMarketConsumerAPI.createPass(template.getPassTemplateId(), new ProgressDialogConnectionListener<PMConsumerPass>(activity) {
			@Override
			public void onCompleted(PMConsumerPass pass) {
				dismissProgressDialog();
				mainApp.registerGcm();

				Intent intent = new Intent(activity, RedeemPassActivity.class);
				intent.putExtra("pass", pass);
				activity.startActivity(intent);
			}
		}).start();
	}

	/**
	 * Paging of one result list. A non-null connection marks a page in flight; loadMore does
	 * nothing then, nor before the first page or once every result the server counted has arrived.
	 */
	abstract class ResultPager<Response> implements PMConnectionListener<Response> {
		PMConnection connection;
		int page;
		int totalCount;
		int receivedCount;
		int shownCount;

		abstract PMConnection createConnection(SearchRequest request);

		void loadMore() {
			if (connection == null && receivedCount < totalCount) {
				loadPage(page + 1);
			}
		}

		void loadPage(int nextPage) {
			if (connection == null) {
				searchRequest.setPage(nextPage);
				// The connection builds its path now, so the page set above is the one asked for.
				connection = createConnection(searchRequest);
				connection.start();
				if (this == currentPager()) {
					updateFooter();
				}
			}
		}

		/**
		 * Forgets the pages loaded so far, so the next loadMore asks for page 1.
		 */
		void cancel() {
			if (connection != null) {
				connection.cancel();
			}
			connection = null;
			page = 0;
			totalCount = 0;
			receivedCount = 0;
			shownCount = 0;
		}

		void onPageLoaded(int total, int received) {
			connection = null;
			page++;
			receivedCount += received;
			// An empty page ends the paging even when the total says more.
			totalCount = received == 0 ? receivedCount : total;
			if (this == currentPager()) {
				updateFooter();
			}
		}

		@Override
		public void onStarted(PMConnection<Response> pmConnection) {
		}

		@Override
		public void onCanceled() {
			connection = null;
		}

		@Override
		public void onFailed(PMError error) {
			connection = null;
			totalCount = receivedCount;
			// Only the list on screen reports its error, so one failed search shows one dialog.
			if (this == currentPager()) {
				updateFooter();
				new ErrorHandler.General(SearchActivity.this).handleError(error);
			}
		}
	}
}
