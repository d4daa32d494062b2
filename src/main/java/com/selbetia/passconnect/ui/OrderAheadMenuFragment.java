/*
 * Loads a store's inventory for the account passed in at creation and lists it grouped under
 * sorted category headings, optionally topped by a header row for the last saved order of that
 * same account. The request runs asynchronously. Its listener hides the list while loading, then
 * either hands the items to the host activity and builds the adapter, or closes the activity when
 * nothing came back. Tapping an item row opens the quantity dialog, and tapping the header re-adds
 * the saved order's items to the cart. The host activity is cast to both InventoryCallbacks and
 * CartHost, so it must implement each.
 */
package com.selbetia.passconnect.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.response.StoreInventoryResponse;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.adapter.MenuAdapter;
import com.selbetia.passconnect.ui.adapter.OrderAdapter;
import com.selbetia.passconnect.utils.ProgressBarConnectionListener;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderAheadMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
  ListView listView;
  private ProgressBar progressBar;
  private String accountId;
  /**
   * Stays null until a non-empty inventory response has been shown; click handling reads rows from
   * it.
   */
  private MenuAdapter menuAdapter;

  /**
   * The account id travels in the arguments bundle under ACCOUNT_ID, so it survives recreation by
   * the system; onCreateView reads it back under the same key.
   */
  public static OrderAheadMenuFragment newInstance(String accountId) {
    OrderAheadMenuFragment fragment = new OrderAheadMenuFragment();
    Bundle args = new Bundle();
    args.putString("ACCOUNT_ID", accountId);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.common_list_fragment, container, false);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    listView = (ListView) view.findViewById(R.id.list_view);
    listView.setOnItemClickListener(this);
    accountId = getArguments().getString("ACCOUNT_ID");

    // Runs on every view creation, so the menu is fetched again whenever this fragment's view is
    // rebuilt.
    loadInventory();
    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // ListView positions count header views first, so lower positions are the last-order header
    // and the rest are shifted down by the header count to index the adapter; with one header,
    // position 1 maps to adapter item 0.
    if (position >= listView.getHeaderViewsCount()) {
      ListItem item = menuAdapter.getItem(position - listView.getHeaderViewsCount());
      // Type 1 marks an inventory row whose value is a PMInventoryItem; taps on type 0 category
      // rows are ignored.
      if (item.getType() == 1) {
        OrderItemQuantityDialog.newInstance((PMInventoryItem) item.getValue()).show(getFragmentManager(), null);
      }
    } else {
      // The header carries its Order in its tag, set in createOrderHeader; each saved item goes to
      // the cart as a new OrderItem built from it.
      Order order = (Order) view.getTag();
      for (OrderItem orderItem : order.getItems()) {
        ((CartHost) getActivity()).addItem(new OrderItem(orderItem));
      }
    }
  }

  private void loadInventory() {
    ProgressBarConnectionListener listener = new ProgressBarConnectionListener(progressBar) {
      @Override
      public void onCompleted(Object result) {
        StoreInventoryResponse response = (StoreInventoryResponse) result;
        super.onCompleted(response);

        // The response can arrive after the fragment has left its activity; getActivity is then
        // null and the result is dropped.
        if (getActivity() != null) {
          // A null or empty item list counts as an unavailable menu: a short toast is shown and
          // the whole activity finishes instead of showing an empty list.
          if (response.getItems() != null && !response.getItems().isEmpty()) {
            ((InventoryCallbacks) getActivity()).onItemsLoaded(response.getItems());
            showInventory(response.getItems());
            listView.setVisibility(View.VISIBLE);
          } else {
            Toast.makeText(getActivity(), R.string.order_ahead_inventory_unavailable, Toast.LENGTH_SHORT).show();
            getActivity().finish();
          }
        }
      }

      @Override
      public void onStarted(PMConnection connection) {
        super.onStarted(connection);
        // The list stays hidden from the start of the request until a non-empty result makes it
        // visible again.
        listView.setVisibility(View.GONE);
      }
    };

    PassMarketConsumerAPI.getStoreInventory(accountId, listener).start();
  }

  private void showInventory(List<PMInventoryItem> inventory) {
    // Builds a flat list in which each category name (type 0) is followed by its items (type 1),
    // in the sorted key order of the map.
    menuAdapter = new MenuAdapter(getActivity());

    Map<String, List<PMInventoryItem>> groupedInventory = groupByCategory(inventory);
    for (String category : groupedInventory.keySet()) {
      menuAdapter.add(new ListItem(category, 0));
      for (PMInventoryItem inventoryItem : groupedInventory.get(category)) {
        menuAdapter.add(new ListItem(inventoryItem, 1));
      }
    }
    Order lastOrder = SavedOrdersManager.getLastOrder();
    // Only offer the last order again if it belongs to the same account
    if (lastOrder != null && accountId.equals(lastOrder.getAccountId())) {
      // The header is added before setAdapter, which ListView required on older Android versions.
      listView.addHeaderView(createOrderHeader(lastOrder));
    }
    listView.setAdapter(menuAdapter);
  }

  /**
   * Reuses OrderAdapter's row layout and ViewHolder binding so the header looks like an order row;
   * the Order is kept as the tag for onItemClick.
   */
  private View createOrderHeader(Order order) {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, listView, false);
    OrderAdapter.ViewHolder holder = new OrderAdapter.ViewHolder(view);
    holder.bind(order, (InventoryCallbacks) getActivity());
    view.setTag(order);
    return view;
  }

  /**
   * An item's category comes from its category type, then from a non-empty ad hoc category name,
   * and otherwise from the generic other label. For example, an item with no type and ad hoc name
   * Specials lands under Specials, while one with no type and an empty ad hoc name lands under the
   * other label. Items keep their input order within a category.
   */
  private Map<String, List<PMInventoryItem>> groupByCategory(List<PMInventoryItem> inventory) {
    // TreeMap keeps the categories sorted by name
    Map<String, List<PMInventoryItem>> categoriesMap = new TreeMap<>();
    for (PMInventoryItem item : inventory) {
      String categoryName = getCategoryName(item.getLineItemCategoryType());
      if (categoryName == null) {
        if (!TextUtils.isEmpty(item.getAdHocCategoryName())) {
          categoryName = item.getAdHocCategoryName();
        } else {
          categoryName = getString(R.string.inventory_category_other);
        }
      }

      if (!categoriesMap.containsKey(categoryName)) {
        categoriesMap.put(categoryName, new ArrayList<PMInventoryItem>());
      }
      categoriesMap.get(categoryName).add(item);
    }
    return categoriesMap;
  }

  /**
   * Returns null for a null type and for any type without a case here, which sends groupByCategory
   * to its fallbacks.
   */
  @Nullable
  private String getCategoryName(@Nullable PMTypes.LineItemCategoryType type) {
    if (type == null) {
      return null;
    }

    switch (type) {
      case FOOD:
        return getString(R.string.inventory_category_food);
      case BEVERAGE:
        return getString(R.string.inventory_category_beverage);
      case BREAKFAST:
        return getString(R.string.inventory_category_breakfast);
      case LUNCH:
        return getString(R.string.inventory_category_lunch);
      case DINNER:
        return getString(R.string.inventory_category_dinner);
      case BRUNCH:
        return getString(R.string.inventory_category_brunch);
      case ENTREE:
        return getString(R.string.inventory_category_entree);
      case APPETIZER:
        return getString(R.string.inventory_category_appetizer);
      case DESSERT:
        return getString(R.string.inventory_category_dessert);
      case WATER:
        return getString(R.string.inventory_category_water);
      case SODA:
        return getString(R.string.inventory_category_soda);
      case JUICE:
        return getString(R.string.inventory_category_juice);
      case COFFEE:
        return getString(R.string.inventory_category_coffee);
      case TEA:
        return getString(R.string.inventory_category_tea);
      case GENERIC_NONALCOHOLIC:
        return getString(R.string.inventory_category_non_alcoholic);
      case BEER_BOTTLED_DOMESTIC:
        return getString(R.string.inventory_category_bottled_beer_domestic);
      case BEER_BOTTLED_IMPORT:
        return getString(R.string.inventory_category_bottled_beer_import);
      case BEER_DRAUGHT_DOMESTIC:
        return getString(R.string.inventory_category_draught_beer_domestic);
      case BEER_DRAUGHT_IMPORT:
        return getString(R.string.inventory_category_draught_beer_import);
      case LIQUOR_RAIL:
        return getString(R.string.inventory_category_liquor_rail);
      case LIQUOR_CALL:
        return getString(R.string.inventory_category_liquor_call);
      case LIQUOR_TOP_SHELF:
        return getString(R.string.inventory_category_liquor_top_shelf);
      case WINE_BOTTLE:
        return getString(R.string.inventory_category_wine_bottle);
      case WINE_GLASS:
        return getString(R.string.inventory_category_wine_glass);
      case SHOT:
        return getString(R.string.inventory_category_shot);
    }
    return null;
  }
}
