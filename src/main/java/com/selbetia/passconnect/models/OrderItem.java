/*
 * Wraps an inventory item as one line of an order, adding a quantity, a set of chosen modifiers
 * and a list of taxes built from the item's tax rates, and derives prices from them. The price is
 * the item's unit price plus each selected modifier's unit price, multiplied by the quantity. The
 * object can be passed through an Android Parcel and converted into a line item for the API, where
 * the item id travels in the comments field and each tax's rate and amount become a line item tax.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.models.PMLineItem;
import com.selbetia.passconnect.api.models.PMLineItemModifier;
import com.selbetia.passconnect.api.models.PMLineItemTax;
import com.selbetia.passconnect.api.models.PMModifier;
import com.selbetia.passconnect.api.models.PMTaxRate;
import com.selbetia.passconnect.utils.CurrencyHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OrderItem implements Parcelable {
    private PMInventoryItem inventoryItem;
    /**
     * New items start at quantity 1; the Parcel constructor overwrites it with the stored value.
     */
    private int quantity = 1;
    /**
     * A set, so selecting the same modifier twice keeps a single copy and does not double its
     * price.
     */
    private HashSet<PMModifier> modifiers = new HashSet<>();
    /**
     * Stays null when the inventory item has no tax list, which is why every reader of it checks
     * for null first.
     */
    private List<Tax> taxes;

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        public OrderItem createFromParcel(Parcel source) {
            return createOrderItem(source);
        }

        public OrderItem[] newArray(int size) {
            return newOrderItemArray(size);
        }

        private OrderItem createOrderItem(Parcel source) {
            return new OrderItem(source);
        }

        private OrderItem[] newOrderItemArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * Reads the item, quantity, modifiers and taxes in exactly the order writeToParcel writes
     * them, so both methods must change together.
     */
    protected OrderItem(Parcel in) {
        this.inventoryItem = in.readParcelable(PMInventoryItem.class.getClassLoader());
        this.quantity = in.readInt();
        // Modifiers are written as a typed list because Parcel has no set writer, so they are
        // rebuilt into a HashSet here.
        this.modifiers = new HashSet<>(in.createTypedArrayList(PMModifier.CREATOR));
        this.taxes = in.createTypedArrayList(Tax.CREATOR);
    }

    public OrderItem(@NonNull PMInventoryItem inventoryItem) {
        this.inventoryItem = inventoryItem;
        if (inventoryItem.getTaxes() != null) {
            this.taxes = new ArrayList<>();
            for (PMTaxRate taxRate : inventoryItem.getTaxes()) {
                this.taxes.add(new Tax(taxRate));
            }
        }
    }

    /**
     * The copy shares the source's modifier set and tax list, so selecting a modifier or changing
     * a tax on one is seen by the other.
     */
    public OrderItem(OrderItem orderItem) {
        this.inventoryItem = orderItem.inventoryItem;
        this.quantity = orderItem.getQuantity();
        this.modifiers = orderItem.getSelectedModifiers();
        this.taxes = orderItem.getTaxes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.inventoryItem, flags);
        dest.writeInt(this.quantity);
        dest.writeTypedList(new ArrayList<>(this.modifiers));
        dest.writeTypedList(this.taxes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return inventoryItem.getName();
    }

    public List<PMModifier> getModifiers() {
        return inventoryItem.getModifiers();
    }

    public HashSet<PMModifier> getSelectedModifiers() {
        return this.modifiers;
    }

    public void setModifierSelected(PMModifier modifier, boolean selected) {
        if (selected) {
            modifiers.add(modifier);
        } else {
            modifiers.remove(modifier);
        }
    }

    /**
     * Names that are null are skipped before a separator is added, so there is no stray comma:
     * "Cheese", null, "Bacon" gives "Cheese, Bacon", and an empty collection gives "".
     */
    public static String joinModifierNames(@NonNull Collection<PMModifier> modifiers) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<PMModifier> iterator = modifiers.iterator(); iterator.hasNext(); ) {
            PMModifier modifier = iterator.next();
            if (modifier.getName() != null) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(modifier.getName());
            }
        }
        return builder.toString();
    }

    public PMTypes.LineItemCategoryType getLineItemCategoryType() {
        return inventoryItem.getLineItemCategoryType();
    }

    public boolean isTaxable() {
        return inventoryItem.isTaxable();
    }

    public BigDecimal getUnitPrice() {
        return inventoryItem.getUnitPrice();
    }

    /**
     * Starts from zero and adds each selected modifier's unit price, so an empty selection costs
     * nothing.
     */
    public BigDecimal getModifiersPrice() {
        BigDecimal modifiersPrice = BigDecimal.ZERO;
        if (getSelectedModifiers() != null) {
            for (PMModifier modifier : getSelectedModifiers()) {
                modifiersPrice = modifiersPrice.add(modifier.getUnitPrice());
            }
        }
        return modifiersPrice;
    }

    public BigDecimal getUnitPriceWithModifiers() {
        return getUnitPrice().add(getModifiersPrice());
    }

    /**
     * For example, a unit price of 4.00 with modifiers at 0.50 and 1.00 and a quantity of 3 gives
     * (4.00 + 1.50) × 3 = 16.50, with no rounding applied here.
     */
    public BigDecimal getTotalPrice() {
        return getUnitPriceWithModifiers().multiply(new BigDecimal(getQuantity()));
    }

    public String getItemId() {
        return inventoryItem.getId();
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    /**
     * Two taxes count as the same when their codes match, whatever their rates or amounts.
     */
    public boolean hasTax(@NonNull Tax tax) {
        return findTaxByName(tax.getCode()) != null;
    }

    /**
     * Compares the argument with each tax's code and returns the first match, or null when there
     * is no match or no tax list.
     */
    public Tax findTaxByName(@NonNull String taxTypeName) {
        if (getTaxes() != null) {
            for (Tax tax : getTaxes()) {
                if (taxTypeName.equals(tax.getCode())) {
                    return tax;
                }
            }
        }
        return null;
    }

    public PMLineItem toLineItem() {
        PMLineItem lineItem = new PMLineItem();
        lineItem.setName(getName());
        lineItem.setQuantity(getQuantity());
        // Only the base unit price is rounded and sent here; modifier prices go out on the
        // modifiers, and the quantity is sent separately.
        lineItem.setUnitAmount(CurrencyHelper.roundToCurrency(getUnitPrice()));
        lineItem.setLineItemCategoryTypeId(getLineItemCategoryType());
        // The inventory item id is carried in the line item's comments.
        lineItem.setComments(getItemId());
        lineItem.setIsTaxable(isTaxable());

        // The modifier list is always set, and it is empty when nothing is selected.
        List<PMLineItemModifier> lineItemModifiers = new ArrayList<>(getSelectedModifiers().size());
        for (PMModifier modifier : getSelectedModifiers()) {
            lineItemModifiers.add(PMLineItemModifier.from(modifier));
        }
        lineItem.setModifiers(lineItemModifiers);

        // The line item gets no taxes at all when this item has no tax list.
        if (getTaxes() != null) {
            List<PMLineItemTax> lineItemTaxes = new ArrayList<>(getTaxes().size());
            for (Tax tax : getTaxes()) {
                PMLineItemTax lineItemTax = PMLineItemTax.from(tax.getTaxRate());
                // Each line item tax is built from the tax's rate and then given the amount stored
                // on that tax.
                lineItemTax.setAmount(tax.getAmount());
                lineItemTaxes.add(lineItemTax);
            }
            lineItem.setTaxes(lineItemTaxes);
        }
        return lineItem;
    }
}
