// Stand-in for Google Play services' wallet LineItem (not served by any registry): one line of a cart,
// amounts as decimal strings.
package com.google.android.gms.wallet;

public final class LineItem {
    public String description;
    public String quantity;
    public String unitPrice;
    public String totalPrice;
    public String currencyCode;
    public int role;

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {
        private Builder() {
        }

        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setRole(int role) {
            LineItem.this.role = role;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
