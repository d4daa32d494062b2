/*
 * Lets the user pick an account category, going deeper into subcategories by stacking further
 * instances of itself. Without a parent it lists categories fetched from the API behind a progress
 * dialog, offering a retry on failure. With a parent that has subcategories it lists the parent
 * first, labeled as an "all" entry, then its subcategories, with no request. Choosing a leaf or
 * the parent's own row returns it under "category" with RESULT_OK. Each stacked instance passes an
 * OK result on to its caller and finishes, so the whole chain closes together.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.smoothiefactory.passconnect.R;

public class CategoryActivity extends BaseActivity {
	CategoryArrayAdapter adapter;
	PMAccountCategory parentCategory;

	/* ---------------------------------------------------------------------------------------------- *
	 *                                      InitializeMethods                                         *
	 * ---------------------------------------------------------------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setBackgroundColor(getResources().getColor(android.R.color.white));
		setContentView(listView);

		adapter = new CategoryArrayAdapter(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);

		if (getIntent().hasExtra("parent_category")) {
			// A parent is present only on nested levels, passed as a Parcelable by the click
			// handler below.
			this.parentCategory = getIntent().getParcelableExtra("parent_category");
		}

		if (parentCategory == null) {
			setTitle(R.string.title_categories);
		} else {
			setTitle(parentCategory.getName());
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				PMAccountCategory category = adapter.getItem(i);
				// A row is returned when it is the parent's own row (same id) or has no
				// subcategories, whether null or empty. Example: tapping a top-level category with
				// three subcategories opens a new level; tapping row 0 there returns that same
				// category.
				if ((parentCategory != null && parentCategory.getId() == category.getId())
						|| category.getSubcategories() == null || category.getSubcategories().length == 0) {
					Intent returnIntent = new Intent(Intent.ACTION_VIEW);
					returnIntent.putExtra("category", category);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Intent pushCategoryIntent = new Intent(CategoryActivity.this, CategoryActivity.class);
					pushCategoryIntent.putExtra("parent_category", category);
					// The request code is not checked when the result comes back; only the result
					// code matters.
					startActivityForResult(pushCategoryIntent, 1);
				}
			}
		});

		// The subcategories come from the parceled parent, so nested levels need no network call.
		// In any other case the full category list is requested, and showCategories still puts a
		// non-null parent first.
		if (parentCategory != null && parentCategory.getSubcategories().length > 0) {
			showCategories(parentCategory.getSubcategories());
		} else {
			PassMarketConsumerAPI.getAccountCategories(mainApp.getAgencyId(), new ProgressDialogConnectionListener<PMAccountCategory[]>(this) {
				@Override
				public void onCompleted(PMAccountCategory[] categories) {
					onCategoriesLoaded(categories);
				}

				public void onCategoriesLoaded(PMAccountCategory[] categories) {
					dismissProgressDialog();
					showCategories(categories);
				}

				@Override
				public void onFailed(PMError error) {
					dismissProgressDialog();

					// The retry reuses this same listener, so a second attempt runs through the
					// same completion and failure handling.
					final PMConnectionListener listener = this;
					new AlertDialog.Builder(CategoryActivity.this)
							.setTitle(R.string.error_connection_title)
							.setMessage(R.string.error_connection_message_retry)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PassMarketConsumerAPI.getAccountCategories(mainApp.getAgencyId(), listener).start();
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining finishes without setting a result, so the caller
									// receives RESULT_CANCELED.
									finish();
								}
							})
							.show();
				}
			}).start();
		}
	}

	private void showCategories(PMAccountCategory[] categories) {
		// The adapter is cleared and refilled with the parent first, so position 0 is the parent
		// row whenever there is a parent.
		adapter.clear();
		if (parentCategory != null) {
			adapter.add(parentCategory);
		}

		for (PMAccountCategory category : categories) {
			adapter.add(category);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK result is passed upward. A canceled child leaves this level open so the user
		// can choose again.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, intent);
			finish();
		}
	}

	/* ---------------------------------------------------------------------------------------------- *
	 *                                       ActionBarMethods                                       *
	 * ---------------------------------------------------------------------------------------------- */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;

		switch (item.getItemId()) {
			// Up closes only this level and returns to the previous one without a result.
			case android.R.id.home:
				finish();
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
				break;
		}

		return returnVal;
	}

	/* ---------------------------------------------------------------------------------------------- */

	class CategoryArrayAdapter extends ArrayAdapter<PMAccountCategory> {
		public CategoryArrayAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row comes from simple_list_item_1, which is a TextView. The 8dp icon padding
				// is converted to pixels once per new row (density 2.0 gives 16 px) and stays on
				// recycled rows.
				convertView = super.getView(position, convertView, parent);
				TextView text = (TextView) convertView;
				text.setCompoundDrawablePadding((int) (8 * getContext().getResources().getDisplayMetrics().density));
			}
			TextView item = (TextView) convertView;
			PMAccountCategory category = getItem(position);

			item.setText(category.getName());
			// Nested levels show no icons, and the parent's own row uses the categories_all format
			// with its name. Only the top level shows per-category icons.
			if (parentCategory != null) {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if (parentCategory.getId() == category.getId()) {
					item.setText(getString(R.string.categories_all, category.getName()));
				}
			} else {
				// The icon resource is chosen by category id through DisplayHelper.
				item.setCompoundDrawablesWithIntrinsicBounds(DisplayHelper.getCategoryIcon(category.getId()), 0, 0, 0);
			}
			return convertView;
		}
	}
}
