/*
 * Lists an account's saved favorite orders from SavedOrdersManager in a ListView with a
 * non-selectable footer. Tapping an order copies each of its items into the host through CartHost,
 * so the host activity must implement both CartHost and InventoryCallbacks. The list stays hidden
 * behind a progress bar until showOrders is called.
 */
package com.selbetia.passconnect.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.adapter.OrderAdapter;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.smoothiefactory.passconnect.R;

public class FavoriteOrdersFragment extends Fragment implements AdapterView.OnItemClickListener {
	private OrderAdapter adapter;

	private ListView listView;
	private View progressBar;

    /**
     * The account id may be null; it is stored in the arguments so it survives re-creation, and it
     * is read back in onCreateView.
     */
    public static FavoriteOrdersFragment newInstance(@Nullable String accountId) {
        FavoriteOrdersFragment fragment = new FavoriteOrdersFragment();

        Bundle args = new Bundle();
        args.putString("ACCOUNT_ID", accountId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.list_view);
        progressBar = view.findViewById(R.id.progress_bar);

        final String accountID = getArguments().getString("ACCOUNT_ID");
        // The favorites are fetched once, when the view is created; showOrders only refreshes and
        // reveals the list.
        adapter = new OrderAdapter(getActivity(), SavedOrdersManager.getFavoriteOrders(accountID), (InventoryCallbacks) getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView footerView = (TextView) inflater.inflate(R.layout.common_list_footer, listView, false);
        footerView.setText(R.string.order_ahead_favorites_list_footer);
        footerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_favorites, 0, 0);

        // Adding the footer makes ListView wrap the adapter, and the false flag stops the footer
        // being selectable.
        listView.addFooterView(footerView, null, false);
        listView.setFooterDividersEnabled(false);

        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// -2 is AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so footer taps are skipped before the
		// cast to Order. Copies are made so that later cart edits do not change the saved
		// favorite.
		if (parent.getAdapter().getItemViewType(position) != -2) {
			for (OrderItem item : ((Order)parent.getItemAtPosition(position)).getItems()) {
                // pass an independent instance of the current item not reference
				((CartHost)getActivity()).addItem(new OrderItem(item));
			}
		}
	}

	/**
	 * Must run after onCreateView, because it uses the adapter and views set there.
	 */
	public void showOrders(){
		adapter.notifyDataSetChanged();

		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
}
