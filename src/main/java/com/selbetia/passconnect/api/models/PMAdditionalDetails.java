/*
 * Carries extra details of a pass and parcels them between Android components. The details are a
 * loyalty flag, an active device count, three descriptive strings, three PMTypes enums and nine
 * BigDecimal amounts, such as transaction counts, tier thresholds, balance and monetary value. The
 * parcel constructor and writeToParcel walk the fields in one fixed order grouped by type. Each
 * read is paired with the writer of the same kind, from Parcel or from iM3ParcelHelper. In the
 * shown code, fields are set only in the parcel constructor; everything else is read-only getters.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class PMAdditionalDetails
    implements Parcelable {

    /**
     * Used by Parcel to rebuild instances through the protected constructor and to allocate arrays
     * of nulls of a given size.
     */
    public static final Creator<PMAdditionalDetails> CREATOR = new Creator<PMAdditionalDetails>() {

        @Override
        public PMAdditionalDetails createFromParcel(Parcel in) {

            return new PMAdditionalDetails(in);
        }

        @Override
        public PMAdditionalDetails[] newArray(int size) {

            return new PMAdditionalDetails[size];
        }
    };

    // region Member Variables
    // boolean values
    private boolean mLoyaltyUseHistoricalPunches;
    // int values
    private int mActiveDeviceCount;
    // String values
    private String mCurrentStripImageUrl;
    private String mPassDescription;
    private String mRewardDescription;
    // enum values
    private PMTypes.PassType mTemplateTypeId;
    private PMTypes.PassTemplateLoyaltyTransactionType mLoyaltyTransactionTypeId;
    private PMTypes.PassLoyaltyType mLoyaltyTypeId;
    // BigDecimal values
    private BigDecimal mTransactionCount;
    private BigDecimal mCurrentTransactionCount;
    private BigDecimal mCurrentTierThreshold;
    private BigDecimal mNextTierThreshold;
    private BigDecimal mTierValue;
    private BigDecimal mRewardThreshold;
    private BigDecimal mLoyaltyTransactionMaxAllowed;
    private BigDecimal mAccountBalance;
    private BigDecimal mMonetaryValue;
    // endregion Member Variables

    public PMAdditionalDetails() {
    }

    /**
     * Reads in the order writeToParcel writes; reordering one method without the other shifts
     * every following value into the wrong field.
     */
    protected PMAdditionalDetails(Parcel in) {

        // boolean values
        mLoyaltyUseHistoricalPunches = iM3ParcelHelper.readBoolean(in);
        // int values
        mActiveDeviceCount = in.readInt();
        // String values
        mCurrentStripImageUrl = in.readString();
        mPassDescription = in.readString();
        mRewardDescription = in.readString();
        // enum values
        mTemplateTypeId = iM3ParcelHelper.readEnum(in, PMTypes.PassType.class);
        mLoyaltyTransactionTypeId = iM3ParcelHelper.readEnum(in, PMTypes.PassTemplateLoyaltyTransactionType.class);
        mLoyaltyTypeId = iM3ParcelHelper.readEnum(in, PMTypes.PassLoyaltyType.class);
        // BigDecimal values
        mTransactionCount = iM3ParcelHelper.readBigDecimal(in);
        mCurrentTransactionCount = iM3ParcelHelper.readBigDecimal(in);
        mCurrentTierThreshold = iM3ParcelHelper.readBigDecimal(in);
        mNextTierThreshold = iM3ParcelHelper.readBigDecimal(in);
        mTierValue = iM3ParcelHelper.readBigDecimal(in);
        mRewardThreshold = iM3ParcelHelper.readBigDecimal(in);
        mLoyaltyTransactionMaxAllowed = iM3ParcelHelper.readBigDecimal(in);
        mAccountBalance = iM3ParcelHelper.readBigDecimal(in);
        mMonetaryValue = iM3ParcelHelper.readBigDecimal(in);
    }

    /**
     * Mirrors the parcel constructor: one boolean, one int, three strings, three enums, then nine
     * BigDecimals. Any new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // boolean values
        iM3ParcelHelper.writeBoolean(dest, mLoyaltyUseHistoricalPunches);
        // int values
        dest.writeInt(mActiveDeviceCount);
        // String values
        dest.writeString(mCurrentStripImageUrl);
        dest.writeString(mPassDescription);
        dest.writeString(mRewardDescription);
        // enum values
        iM3ParcelHelper.writeEnum(dest, mTemplateTypeId);
        iM3ParcelHelper.writeEnum(dest, mLoyaltyTransactionTypeId);
        iM3ParcelHelper.writeEnum(dest, mLoyaltyTypeId);
        // BigDecimal values
        iM3ParcelHelper.writeBigDecimal(dest, mTransactionCount);
        iM3ParcelHelper.writeBigDecimal(dest, mCurrentTransactionCount);
        iM3ParcelHelper.writeBigDecimal(dest, mCurrentTierThreshold);
        iM3ParcelHelper.writeBigDecimal(dest, mNextTierThreshold);
        iM3ParcelHelper.writeBigDecimal(dest, mTierValue);
        iM3ParcelHelper.writeBigDecimal(dest, mRewardThreshold);
        iM3ParcelHelper.writeBigDecimal(dest, mLoyaltyTransactionMaxAllowed);
        iM3ParcelHelper.writeBigDecimal(dest, mAccountBalance);
        iM3ParcelHelper.writeBigDecimal(dest, mMonetaryValue);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * @return template type ID
     */
    public PMTypes.PassType getTemplateType() {

        return mTemplateTypeId;
    }

    /**
     * Like the other BigDecimal getters, returns null when the value was never set, so callers
     * must check before arithmetic.
     */
    public BigDecimal getTransactionCount() {

        return mTransactionCount;
    }

    public PMTypes.PassTemplateLoyaltyTransactionType getLoyaltyTransactionType() {

        return mLoyaltyTransactionTypeId;
    }

    public BigDecimal getRewardThreshold() {

        return mRewardThreshold;
    }

    public BigDecimal getLoyaltyTransactionMaxAllowed() {

        return mLoyaltyTransactionMaxAllowed;
    }

    public String getCurrentStripImageUrl() {

        return mCurrentStripImageUrl;
    }

    public PMTypes.PassLoyaltyType getLoyaltyType() {

        return mLoyaltyTypeId;
    }

    public BigDecimal getAccountBalance() {

        return mAccountBalance;
    }

    public BigDecimal getMonetaryValue() {

        return mMonetaryValue;
    }

    public boolean loyaltyUseHistoricalPunches() {

        return mLoyaltyUseHistoricalPunches;
    }

    /**
     * Plain int field, so it reads 0 when never set rather than null.
     */
    public int getActiveDeviceCount() {

        return mActiveDeviceCount;
    }

    public String getPassDescription() {

        return mPassDescription;
    }

    public String getRewardDescription() {

        return mRewardDescription;
    }

    public BigDecimal getCurrentTransactionCount() {

        return mCurrentTransactionCount;
    }

    public BigDecimal getCurrentTierThreshold() {

        return mCurrentTierThreshold;
    }

    public BigDecimal getNextTierThreshold() {

        return mNextTierThreshold;
    }

    public BigDecimal getTierValue() {

        return mTierValue;
    }
}
