/*
 * Binds one order item into a list row: its name, an optional formatted total price and a line of
 * modifier names. bind stores the item in a field before building the name text, and buildNameText
 * reads that field, so it only works after bind has set it. When the quantity is above one, the
 * name gets a quantity suffix coloured with the brand colour. The modifiers line is hidden when
 * there are none.
 */
package com.selbetia.passconnect.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

public class OrderItemViewHolder extends RecyclerView.ViewHolder {
    protected OrderItem item;

    protected TextView nameView;
    protected TextView priceView;
    protected TextView modifiersView;

    public OrderItemViewHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.name);
        priceView = (TextView) itemView.findViewById(R.id.price);
        modifiersView = (TextView) itemView.findViewById(R.id.modifiers);
    }

    public void bind(final OrderItem item) {
        this.item = item;

        nameView.setText(buildNameText());
        // priceView stays null when the inflated row layout has no view with the price id, and
        // then the price is simply skipped.
        if (priceView != null)
            priceView.setText(new UsdCurrencyFormatter().formatAmount(this.item.getTotalPrice()));

        // A null or empty modifier list sets the view to GONE, so it takes no space in the row and
        // text left over from an earlier bind is hidden.
        if (this.item.getSelectedModifiers() != null && !this.item.getSelectedModifiers().isEmpty()) {
            modifiersView.setVisibility(View.VISIBLE);
            modifiersView.setText(OrderItem.joinModifierNames(this.item.getSelectedModifiers()));
        } else {
            modifiersView.setVisibility(View.GONE);
        }
    }

    private Spannable buildNameText() {
        Spannable spannable;
        // For name "Latte" and quantity 3 the text is "Latte x 3" (length 9), and the span runs
        // from 5 to 9, colouring only " x 3". Quantities of one or less show the bare name.
        if (item.getQuantity() > 1) {
            spannable = new SpannableString(item.getName() + " x " + item.getQuantity());
            spannable.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.brand)),
                    item.getName().length(),
                    spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable = new SpannableString(item.getName());
        }
        return spannable;
    }

    public TextView getNameView()
    {
        return nameView;
    }
}
