/*
 * Shows one order item in a dialog where the user picks a quantity and toggles modifiers. Each
 * change is written straight into that item and the price breakdown is rendered again. Tapping the
 * add button passes the item to the host activity's cart. The item comes from the arguments,
 * either as a new OrderItem built from an inventory item or as an existing OrderItem. The host is
 * cast to CartHost in onAttach, before the view exists, and the modifier adapter and its row
 * holders share the dialog's item and price view.
 */
package com.selbetia.passconnect.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.models.PMModifier;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.selbetia.passconnect.views.HorizontalNumberPicker;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemQuantityDialog extends DialogFragment {

  CartHost host;

  OrderItem item;

  private final UsdCurrencyFormatter currencyFormatter = new UsdCurrencyFormatter();

  private TextView priceBreakdown;

  /**
   * Wraps the inventory item in a new OrderItem so the dialog always works on an OrderItem, stored
   * under the same ITEM key as the other factory.
   */
  public static OrderItemQuantityDialog newInstance(@NonNull PMInventoryItem item) {
    OrderItemQuantityDialog dialog = new OrderItemQuantityDialog();
    Bundle args = new Bundle();
    args.putParcelable("ITEM", new OrderItem(item));
    dialog.setArguments(args);
    return dialog;
  }

  public static OrderItemQuantityDialog newInstance(@NonNull OrderItem item) {
    OrderItemQuantityDialog dialog = new OrderItemQuantityDialog();
    Bundle args = new Bundle();
    args.putParcelable("ITEM", item);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      host = (CartHost) activity;
    } catch (ClassCastException e) {
      // Rethrows with a message naming the activity and the required interface, so a host without
      // CartHost fails as soon as the dialog attaches.
      throw new ClassCastException(activity.getClass().getSimpleName()
              + " must implement " + CartHost.class.getName());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Drops the window title; the toolbar in the layout shows the item name instead.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.order_item_quantity_dialog, container, false);
    priceBreakdown = (TextView) view.findViewById(R.id.price_breakdown);
    item = getArguments().getParcelable("ITEM");

    ((Toolbar)view.findViewById(R.id.toolbar)).setTitle(item.getName());
    setupModifiers(view);
    setupQuantityPicker(view);
    view.findViewById(R.id.btn_add_to_order).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hands over the same item the picker and modifier rows have been changing, with its
        // current quantity and selections.
        host.addItem(item);
        dismiss();
      }
    });
    return view;
  }

  /**
   * Fills the pattern with quantity, unit price, modifiers price and total, then colours the
   * modifiers amount. Start is the first currency symbol after the first '+', and end is the next
   * ')'. For text shaped like 2 x ($3.00 + $0.50) the span covers $0.50. Without a symbol after
   * the '+' and a ')' after that symbol, an index is -1 and setSpan throws.
   */
  final void updatePriceBreakdown() {
    String pattern = getString(R.string.order_ahead_item_price_breakdown, item.getQuantity(),
        currencyFormatter.formatAmount(item.getUnitPrice()),
        currencyFormatter.formatAmount(item.getModifiersPrice()),
        currencyFormatter.formatAmount(item.getTotalPrice()));
    // Colour the amount that follows the '+' up to the closing parenthesis
    int start = pattern.indexOf(currencyFormatter.getCurrency().getSymbol(), pattern.indexOf('+'));
    int end = pattern.indexOf(')', start);
    // The SPANNABLE buffer type makes getText return a Spannable, which the cast on the next line
    // needs.
    priceBreakdown.setText(pattern, TextView.BufferType.SPANNABLE);
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.brand));
    ((Spannable)priceBreakdown.getText()).setSpan(foregroundColorSpan, start, end, 33);
  }

  private void setupModifiers(View view) {
    ListView listView = (ListView) view.findViewById(R.id.list_view);
    // Only a null modifier list hides the list with its header and divider; an empty list still
    // shows them.
    if (item.getModifiers() != null) {
      listView.setAdapter(new ModifierAdapter(item.getModifiers()));
    } else {
      listView.setVisibility(View.GONE);
      view.findViewById(R.id.list_header).setVisibility(View.GONE);
      view.findViewById(R.id.list_header_bottom_divider).setVisibility(View.GONE);
    }
  }

  private void setupQuantityPicker(View view) {
    HorizontalNumberPicker picker = (HorizontalNumberPicker) view.findViewById(R.id.quantity_picker);
    // Each picker change writes the quantity into the item before the breakdown is recomputed, so
    // the total follows the picked value.
    picker.setOnValueChangedListener(new HorizontalNumberPicker.OnValueChangedListener() {
      @Override
      public void onValueChanged(int value) {
        item.setQuantity(value);
        updatePriceBreakdown();
      }
    });
    picker.setValue(item.getQuantity());
  }

  private class ModifierAdapter extends ArrayAdapter<PMModifier> {

    /**
     * A separate formatter, so the signed prefixes set below apply only to modifier prices and not
     * to the breakdown amounts.
     */
    private final UsdCurrencyFormatter formatter = new UsdCurrencyFormatter();

    public ModifierAdapter(@NonNull List<PMModifier> objects) {
      super(getActivity(), 0, objects);
      String currencySymbol = formatter.getCurrencySymbol();
      formatter.setNegativePrefix("- " + currencySymbol);
      formatter.setPositivePrefix("+ " + currencySymbol);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A new row stores its holder in the tag; a reused row gets it back from there.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.inventory_modifier_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      PMModifier modifier = getItem(position);
      holder.bind(modifier);

      if (position % 2 == 0) {
        convertView.setBackgroundResource(R.drawable.list_bg_selector);
      } else {
        convertView.setBackgroundResource(R.drawable.list_bg_alt_selector);
      }

      return convertView;
    }

    private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
      private final TextView name;

      private final TextView unitPrice;

      private CheckBox checkBox;

      private PMModifier modifier;

      public ViewHolder(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.check_box);
        name = (TextView) view.findViewById(R.id.name);
        unitPrice = (TextView) view.findViewById(R.id.unit_price);

        view.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
      }

      public void bind(@NonNull PMModifier modifier) {
        // The modifier is assigned before setChecked, so if rebinding a reused row changes the
        // check state, onCheckedChanged acts on this row's new modifier rather than the previous
        // one.
        this.modifier = modifier;
        checkBox.setChecked(item.getSelectedModifiers().contains(this.modifier));
        name.setText(this.modifier.getName());
        // Only a positive price is shown; null, zero or negative prices hide the label.
        if (this.modifier.getUnitPrice() != null && this.modifier.getUnitPrice().compareTo(BigDecimal.ZERO) > 0) {
          unitPrice.setText(formatter.formatAmount(this.modifier.getUnitPrice()));
          unitPrice.setVisibility(View.VISIBLE);
        } else {
          unitPrice.setVisibility(View.GONE);
        }
      }

      @Override
      public void onClick(View v) {
        // Tapping anywhere on the row toggles the box, which then runs onCheckedChanged.
        checkBox.toggle();
      }

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection is recorded on the item first so the breakdown recomputed below includes
        // it; the price turns to the primary colour while selected.
        item.setModifierSelected(modifier, isChecked);
        if (isChecked) {
          unitPrice.setTextColor(getResources().getColor(R.color.primary));
        } else {
          unitPrice.setTextColor(getResources().getColor(R.color.text_dark));
        }
        updatePriceBreakdown();
      }
    }
  }

}
