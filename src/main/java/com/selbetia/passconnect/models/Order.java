/*
 * An order that can travel through an Android Parcel: its account, line items, billing info,
 * payment cards, schedule and notes. Totals are derived on demand: the subtotal sums each item's
 * total price, getTaxTotal computes each tax across the items and writes each line's share back
 * onto that item's Tax, getTotal adds the two, and getAmountDue takes off the gift card balance.
 * Each call to getTotal or getAmountDue therefore recalculates, and rewrites, every line tax
 * amount.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.utils.CurrencyHelper;
import com.selbetia.passconnect.utils.DateHelper;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order implements Parcelable {
    private PMAccount account;
    private String reference;
    private Calendar date;
    private List<OrderItem> items = new ArrayList<>();
    private BillingInfo billingInfo;
    private int quantity;
    private Calendar scheduledDate;
    private CreditCard creditCard;
    private GiftCard giftCard;
    private String notes;

    public Order() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from declaration
     * order (card fields come before quantity); a field added to one side must be added at the
     * same place in the other.
     */
    protected Order(Parcel in) {
        account = in.readParcelable(PMAccount.class.getClassLoader());
        reference = in.readString();
        date = iM3ParcelHelper.readCalendar(in);
        items = in.createTypedArrayList(OrderItem.CREATOR);
        billingInfo = in.readParcelable(BillingInfo.class.getClassLoader());
        creditCard = in.readParcelable(CreditCard.class.getClassLoader());
        giftCard = in.readParcelable(GiftCard.class.getClassLoader());
        quantity = in.readInt();
        scheduledDate = iM3ParcelHelper.readCalendar(in);
        notes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calendars go through iM3ParcelHelper, and items are written as a typed list that the
        // constructor rebuilds with OrderItem.CREATOR.
        dest.writeParcelable(account, flags);
        dest.writeString(reference);
        iM3ParcelHelper.writeCalendar(dest, date);
        dest.writeTypedList(items);
        dest.writeParcelable(billingInfo, flags);
        dest.writeParcelable(creditCard, flags);
        dest.writeParcelable(giftCard, flags);
        dest.writeInt(quantity);
        iM3ParcelHelper.writeCalendar(dest, scheduledDate);
        dest.writeString(notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public PMAccount getAccount() {
        return account;
    }

    public void setAccount(PMAccount account) {
        this.account = account;
    }

    /**
     * Requires an account to be set; both account getters dereference it directly.
     */
    public String getAccountId() {
        return account.getAccountId();
    }

    public String getAccountName() {
        return account.getAccountName();
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    /**
     * Sums the items' quantities and is separate from the stored quantity field.
     */
    public int getTotalQuantity() {
        int total = 0;
        for (OrderItem item : items) {
            total += item.getQuantity();
        }
        return total;
    }

    public BigDecimal getSubtotal() {
        BigDecimal subtotal = BigDecimal.ZERO;

        for (OrderItem item : getItems()) {
            subtotal = subtotal.add(item.getTotalPrice());
        }

        return subtotal;
    }

    public BigDecimal getTaxTotal() {
        BigDecimal taxTotal;

        // A null item list yields a zero tax total and leaves every line tax untouched.
        if (getItems() == null) {
            taxTotal = BigDecimal.ZERO;
        }

        // Each tax is computed once on its summed taxable price, then spread over
        // the items carrying it; the last of them takes the rounding difference.
        else {
            Map<String, Tax> taxMap = new HashMap<>();
            Map<String, BigDecimal> taxTotalMap = new HashMap<>();
            for (OrderItem orderItem : getItems()) {
                if (orderItem.getTaxes() == null) {
                    continue;
                }

                // Zero-rate taxes are ignored. Each remaining code is registered even for
                // non-taxable items, but only taxable items add their total price to that code's
                // base; the last Tax seen for a code is the one kept.
                for (Tax tax : orderItem.getTaxes()) {
                    if (tax.getRate().compareTo(BigDecimal.ZERO) != 0) {
                        taxMap.put(tax.getCode(), tax);
                        if (!taxTotalMap.containsKey(tax.getCode())) {
                            taxTotalMap.put(tax.getCode(), BigDecimal.ZERO);
                        }
                        if (orderItem.isTaxable()) {
                            BigDecimal sum = taxTotalMap.get(tax.getCode()).add(orderItem.getTotalPrice());
                            taxTotalMap.put(tax.getCode(), sum);
                        }
                    }
                }
            }

            taxTotal = BigDecimal.ZERO;

            for (Tax tax : taxMap.values()) {
                BigDecimal taxTaxableTotal = taxTotalMap.get(tax.getCode());
                // A code whose base is zero, because only non-taxable items carry it, adds nothing
                // and allocates nothing.
                if (taxTaxableTotal.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                BigDecimal taxTotalValue = CurrencyHelper.roundToCurrency(taxTaxableTotal
                        .multiply(tax.getRate()));

                taxTotal = taxTotal.add(taxTotalValue);

                BigDecimal allocatedTax = BigDecimal.ZERO;

                int lastT = -1;
                for (int i = 0 ; i < getItems().size() ; i++) {
                    OrderItem item = getItems().get(i);
                    if (item.getTaxes() != null && item.hasTax(tax) && item.isTaxable()) {
                        lastT = i;
                    }
                }

                // Every taxable item carrying the tax gets a share proportional to its
                // total price; the ratio is divided with DECIMAL128 precision.
                for (int t = 0 ; t < getItems().size() ; t++) {
                    OrderItem orderItem = getItems().get(t);
                    if (orderItem.getTaxes() == null || !orderItem.hasTax(tax) || !orderItem.isTaxable()) {
                        continue;
                    }

                    BigDecimal taxAm = CurrencyHelper
                            .roundToCurrency(taxTotalValue
                                    .multiply(orderItem.getTotalPrice()
                                            .divide(taxTaxableTotal, MathContext.DECIMAL128)));

                    allocatedTax = allocatedTax.add(taxAm);

                    // On last alloc
                    if (t == lastT) {
                        // The rounding gap is folded into the tax of the last taxable item that
                        // carries this tax. E.g. three equal items sharing a 1.00 tax each get
                        // 0.33, and the last becomes 0.33 + 0.01 = 0.34.
                        BigDecimal deficit = taxTotalValue.subtract(allocatedTax);
                        taxAm = taxAm.add(deficit);
                        allocatedTax = allocatedTax.add(deficit);
                    }

                    // The amount is written onto the item's own Tax found by code; items without
                    // one by that name are left as they are.
                    Tax lineTax = orderItem.findTaxByName(tax.getCode());
                    if (lineTax != null)
                        lineTax.setAmount(taxAm);
                }
            }
        }

        return taxTotal;
    }

    public BigDecimal getTotal() {
        return getSubtotal().add(getTaxTotal());
    }

    public void setBillingInfo(BillingInfo billingInfo) {
        this.billingInfo = billingInfo;
    }

    public BillingInfo getBillingInfo() {
        return billingInfo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Calendar getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(@Nullable Date date) {
        // Stores the date as a Calendar via DateHelper; null clears the scheduled date.
        if (date != null)
            this.scheduledDate = DateHelper.toCalendar(date);
        else
            this.scheduledDate = null;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(GiftCard giftCard) {
        this.giftCard = giftCard;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Gift card comes before credit card; the list is empty when neither is set.
     */
    public List<PaymentCard> getPaymentCards() {
        List<PaymentCard> paymentCards = new ArrayList<>();

        if (getGiftCard() != null)
            paymentCards.add(getGiftCard());

        if (getCreditCard() != null)
            paymentCards.add(getCreditCard());

        return paymentCards;
    }

    /**
     * Not clamped at zero: a total of 25.00 with a 30.00 gift card balance gives -5.00.
     */
    public BigDecimal getAmountDue() {
        BigDecimal amountDue = getTotal();

        if (getGiftCard() != null) {
            amountDue = amountDue.subtract(getGiftCard().getBalance());
        }
        return amountDue;
    }
}
