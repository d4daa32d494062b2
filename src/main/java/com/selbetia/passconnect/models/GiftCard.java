/*
 * A payment card that also carries an account balance, built from pass details returned by the API
 * or from a Parcel, and turned back into a PMGiftCard request object. The Parcel path writes the
 * PaymentCard fields first and the balance after them, and reads them in that same order.
 */
package com.selbetia.passconnect.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selbetia.passconnect.api.PMPassDetails;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPassField;
import com.selbetia.passconnect.api.models.PMGiftCard;
import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class GiftCard extends PaymentCard implements Parcelable {
    /**
     * Starts at zero so cards built without account details report no balance.
     */
    private BigDecimal balance = BigDecimal.ZERO;

    public GiftCard() {
    }

    protected GiftCard(Parcel in) {
        super(in);
        balance = iM3ParcelHelper.readBigDecimal(in);
    }

    /**
     * The card number comes from the pass's external identifier and the CVV from SECONDARY
     * template fields; if several exist, the last one wins. A NumberFormatException from setCvv is
     * logged and that field skipped. Balance stays zero unless additional details are present.
     */
    public GiftCard(@NonNull PMPassDetails passDetails) {
        if (passDetails.getPass() != null)
            setCardNumber(passDetails.getPass().getExternalIdentifier());

        if (passDetails.getPass() != null && passDetails.getPass().getFields() != null) {
            for (PMConsumerPassField field : passDetails.getPass().getFields()) {
                if (field.getPassFieldTemplateType() == PMTypes.PassFieldTemplateType.SECONDARY) {
                    try {
                        setCvv(field.getValue());
                    } catch (NumberFormatException ex) {
                        iM3Logger.debugThrowableDefault(ex);
                    }
                }
            }
        }

        if (passDetails.getAdditionalDetails() != null) {
            balance = passDetails.getAdditionalDetails().getAccountBalance();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        iM3ParcelHelper.writeBigDecimal(dest, balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftCard> CREATOR = new Creator<GiftCard>() {
        @Override
        public GiftCard createFromParcel(Parcel in) {
            return new GiftCard(in);
        }

        @Override
        public GiftCard[] newArray(int size) {
            return new GiftCard[size];
        }
    };

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    @Override
    public PMGiftCard toApiGiftCard() {
        PMGiftCard apiGiftCard = new PMGiftCard();
        apiGiftCard.setCardNumber(getCardNumber());

        if (!TextUtils.isEmpty(getCvv()))
            apiGiftCard.setCvv(getCvv());

        return apiGiftCard;
    }
}
