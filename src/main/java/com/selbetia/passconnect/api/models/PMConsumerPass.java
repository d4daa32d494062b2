/*
 * Holds a consumer's pass: identifiers, account and agency data, status and template type, dates,
 * image URLs, loyalty counts, an authentication token and an array of PMConsumerPassField values.
 * No setters are declared, so the Parcel constructor is the only shown code that assigns the
 * fields. writeToParcel and the Parcel constructor share one field order. They use
 * iM3ParcelHelper's paired write and read calls for enums, dates, booleans and BigDecimals. A
 * field added to one must be added at the same position in the other. The private readFromParcel
 * decodes a layout built from raw ints, longs, bytes and strings.
 */
package com.selbetia.passconnect.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.Date;

public final class PMConsumerPass implements Parcelable {

	////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////

	private String mPassId;
	private String mPassTemplateId;
	private String mParentPassTemplateId;
	private String mAccountId;
	private String mAccountName;
	/**
	 * Status, template type and loyalty transaction type are PMTypes enums and stay null on an
	 * object made with the no-argument constructor.
	 */
	private PMTypes.PassStatusType mPassStatusTypeId;
	private String mExternalIdentifier;
	private String mDescription;
	private PMTypes.PassType mPassTemplateTypeId;
	private Date mCreationDateTime;
	private Date mRevisionDateTime;
	private String mCurrentStripImageUrl;
	private boolean mAllowRedeem;
	private Date mExpirationDateTime;
	private Date mLastTransactionDateTime;
	private PMTypes.PassTemplateLoyaltyTransactionType mLoyaltyTransactionTypeId;
	private BigDecimal mCurrentCount;
	private BigDecimal mTotalCount;
	private BigDecimal mRewardThreshold;
	private String mAuthenticationToken;
	/**
	 * Parcelled as a typed array, so each element writes and reads itself through
	 * PMConsumerPassField's own Parcelable methods.
	 */
	private PMConsumerPassField[] mFields;
	private String mAgencyId;
	private String mAgencyName;
	private String mBrandImageUrl;

	public PMConsumerPass() {}

	////////////////////////////////////////////////////
	// Parcelable Stuff
	////////////////////////////////////////////////////

	protected PMConsumerPass(Parcel source) {
		// Each read here mirrors the write at the same position in writeToParcel; reordering or
		// skipping one misaligns every value after it.
		mPassId = source.readString();
		mPassTemplateId = source.readString();
		mParentPassTemplateId = source.readString();
		mAccountId = source.readString();
		mAccountName = source.readString();
		// Enums, dates, booleans and BigDecimals go through iM3ParcelHelper, whose read calls must
		// pair with the write calls used for the same field in writeToParcel.
		mPassStatusTypeId = iM3ParcelHelper.readEnum(source, PMTypes.PassStatusType.class);
		mExternalIdentifier = source.readString();
		mDescription = source.readString();
		mPassTemplateTypeId = iM3ParcelHelper.readEnum(source, PMTypes.PassType.class);
		mCreationDateTime = iM3ParcelHelper.readDate(source);
		mRevisionDateTime = iM3ParcelHelper.readDate(source);
		mCurrentStripImageUrl = source.readString();
		mAllowRedeem = iM3ParcelHelper.readBoolean(source);
		mExpirationDateTime = iM3ParcelHelper.readDate(source);
		mLastTransactionDateTime = iM3ParcelHelper.readDate(source);
		mLoyaltyTransactionTypeId = iM3ParcelHelper.readEnum(source, PMTypes.PassTemplateLoyaltyTransactionType.class);
		mCurrentCount = iM3ParcelHelper.readBigDecimal(source);
		mTotalCount = iM3ParcelHelper.readBigDecimal(source);
		mRewardThreshold = iM3ParcelHelper.readBigDecimal(source);
		mAuthenticationToken = source.readString();
		// Rebuilds each element with PMConsumerPassField.CREATOR; a null array written by
		// writeTypedArray reads back as null.
		mFields = source.createTypedArray(PMConsumerPassField.CREATOR);
		mAgencyId = source.readString();
		mAgencyName = source.readString();
		mBrandImageUrl = source.readString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPassId);
		dest.writeString(mPassTemplateId);
		dest.writeString(mParentPassTemplateId);
		dest.writeString(mAccountId);
		dest.writeString(mAccountName);
        iM3ParcelHelper.writeEnum(dest, mPassStatusTypeId);
		dest.writeString(mExternalIdentifier);
		dest.writeString(mDescription);
        iM3ParcelHelper.writeEnum(dest, mPassTemplateTypeId);
        iM3ParcelHelper.writeDate(dest, mCreationDateTime);
        iM3ParcelHelper.writeDate(dest, mRevisionDateTime);
		dest.writeString(mCurrentStripImageUrl);
        iM3ParcelHelper.writeBoolean(dest, mAllowRedeem);
        iM3ParcelHelper.writeDate(dest, mExpirationDateTime);
        iM3ParcelHelper.writeDate(dest, mLastTransactionDateTime);
        iM3ParcelHelper.writeEnum(dest, mLoyaltyTransactionTypeId);
        iM3ParcelHelper.writeBigDecimal(dest, mCurrentCount);
        iM3ParcelHelper.writeBigDecimal(dest, mTotalCount);
        iM3ParcelHelper.writeBigDecimal(dest, mRewardThreshold);
		dest.writeString(mAuthenticationToken);
		// The flags are passed on to each element's writeToParcel.
		dest.writeTypedArray(mFields, flags);
		dest.writeString(mAgencyId);
		dest.writeString(mAgencyName);
		dest.writeString(mBrandImageUrl);
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this Creator by the field name CREATOR when unparcelling, so the name and
	 * static modifier must stay.
	 */
	public static final Creator<PMConsumerPass> CREATOR = new PMConsumerPassCreator();

	/**
	 * Decodes enums as raw int ids resolved through getById and the redeem flag as one byte equal
	 * to 1 for true. Each count is a string that becomes a BigDecimal only when non-empty; for
	 * example, "12.50" gives a value with scale 2.
	 */
	private void readFromParcel(Parcel source) {
		mPassId = source.readString();
		mPassTemplateId = source.readString();
		mParentPassTemplateId = source.readString();
		mAccountId = source.readString();
		mAccountName = source.readString();
        mPassStatusTypeId = PMTypes.PassStatusType.getById(source.readInt());
		mExternalIdentifier = source.readString();
		mDescription = source.readString();
        mPassTemplateTypeId = PMTypes.PassType.getById(source.readInt());
		// A zero long means no date was sent and leaves mCreationDateTime null; the same rule
		// applies to the revision and expiration dates below.
		long tempCreate = source.readLong();
		if (tempCreate != 0)
			mCreationDateTime = new Date(tempCreate);
		long tempRevision = source.readLong();
		if (tempRevision != 0)
			mRevisionDateTime = new Date(tempRevision);
		mCurrentStripImageUrl = source.readString();
		mAllowRedeem = source.readByte() == 1;
		long tempExpiration = source.readLong();
		if (tempExpiration != 0)
			mExpirationDateTime = new Date(tempExpiration);
        mLoyaltyTransactionTypeId = PMTypes.PassTemplateLoyaltyTransactionType.getById(source.readInt());
		String tempCount = source.readString();
		if (tempCount.length() > 0){
			mCurrentCount = new BigDecimal(tempCount);
		}
		tempCount = source.readString();
		if (tempCount.length() > 0){
			mTotalCount = new BigDecimal(tempCount);
		}
		tempCount = source.readString();
		if (tempCount.length() > 0){
			mRewardThreshold = new BigDecimal(tempCount);
		}
		mAuthenticationToken = source.readString();
		mFields = source.createTypedArray(PMConsumerPassField.CREATOR);
		mAgencyId = source.readString();
		mAccountName = source.readString();
	}

	////////////////////////////////////////////////////
	// Getters & Setters
	////////////////////////////////////////////////////

	public String getPassId() {
		return mPassId;
	}

	public String getPassTemplateId() {
		return mPassTemplateId;
	}

	public String getParentPassTemplateId() {
		return mParentPassTemplateId;
	}

	public String getAccountId() {
		return mAccountId;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public PMTypes.PassStatusType getPassStatusType() {
		return mPassStatusTypeId;
	}

	public String getExternalIdentifier() {
		return mExternalIdentifier;
	}

	public String getDescription() {
		return mDescription;
	}

	public PMTypes.PassType getPassTemplateType() {
		return mPassTemplateTypeId;
	}

	public Date getCreationDateTime() {
		return mCreationDateTime;
	}

	public Date getRevisionDateTime() {
		return mRevisionDateTime;
	}

	public String getCurrentStripImageUrl() {
		return mCurrentStripImageUrl;
	}

	public boolean getAllowRedeem() {
		return mAllowRedeem;
	}

	public Date getExpirationDateTime() {
		return mExpirationDateTime;
	}

	public PMTypes.PassTemplateLoyaltyTransactionType getLoyaltyTransactionType() {
		return mLoyaltyTransactionTypeId;
	}

	public BigDecimal getCurrentCount() {
		return mCurrentCount;
	}

	public BigDecimal getTotalCount() {
		return mTotalCount;
	}

	public BigDecimal getRewardThreshold() {
		return mRewardThreshold;
	}

	public String getAuthenticationToken() {
		return mAuthenticationToken;
	}

	public PMConsumerPassField[] getFields() {
		return mFields;
	}

	public String getAgencyId() {
		return mAgencyId;
	}

	public String getAgencyName() {
		return mAgencyName;
	}

	public String getBrandImageUrl() {
		return mBrandImageUrl;
	}
}
