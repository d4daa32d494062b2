/*
 * Holds a gift pass template plus three availability flags, filled either by Gson from a JSON
 * object or from an Android Parcel. writeToParcel and the Parcel constructor must handle the same
 * four values in the same order: the template first, then the CVV, issuance and physical
 * fulfillment flags, each as one byte. CREATOR lets the platform rebuild single instances and
 * arrays when the object crosses a Parcel.
 */
package com.selbetia.passconnect.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.toolkit.utils.iM3Logger;

public final class GiftPassTemplateResponse extends BaseResponse implements Parcelable
{
	// ====================================================================================================
	// Class Data Fields
	private PMSearchPassTemplate mTemplate;
	private boolean mIsCVVAvailable;
	private boolean mIsIssuanceAvailable;
	private boolean mIsPhysicalFulfillmentAvailable;
	
	
	// ====================================================================================================
	// Constructors
	public GiftPassTemplateResponse()
	{
		//do nothing
	}
	
	public GiftPassTemplateResponse(Parcel in)
	{
		// Needs the template class's loader so the nested Parcelable can be instantiated; reading
		// must start here because writeToParcel writes the template first.
		mTemplate = in.readParcelable(PMSearchPassTemplate.class.getClassLoader());
		// Booleans travel as single bytes: any nonzero byte reads as true, matching the 1 or 0
		// that writeToParcel writes.
		mIsCVVAvailable = in.readByte() != 0;
		mIsIssuanceAvailable = in.readByte() != 0;
		mIsPhysicalFulfillmentAvailable = in.readByte() != 0;
	}
	
	
	// ====================================================================================================
	// Parcelable Methods

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(mTemplate, flags);
		dest.writeByte((byte) (mIsCVVAvailable ? 1 : 0));
		dest.writeByte((byte) (mIsIssuanceAvailable ? 1 : 0));
		dest.writeByte((byte) (mIsPhysicalFulfillmentAvailable ? 1 : 0));
	}

	public static final Creator<GiftPassTemplateResponse> CREATOR = new Creator<GiftPassTemplateResponse>()
	{
		@Override
		public GiftPassTemplateResponse createFromParcel(Parcel in)
		{
			return new GiftPassTemplateResponse(in);
		}

		@Override
		public GiftPassTemplateResponse[] newArray(int size)
		{
			return new GiftPassTemplateResponse[size];
		}
	};
	
	
	// ====================================================================================================
	// Getters
	public PMSearchPassTemplate getPassTemplate()
	{
		return mTemplate;
	}
	
	public boolean isCVVAvailable()
	{
		return mIsCVVAvailable;
	}
	
	public boolean isIssuanceAvailable()
	{
		return mIsIssuanceAvailable;
	}
	
	public boolean isPhysicalFulfillmentAvailable()
	{
		return mIsPhysicalFulfillmentAvailable;
	}
	
	
	// ====================================================================================================
	// JSON Methods
	
	public static GiftPassTemplateResponse fromJson(String json)
	{
		GiftPassTemplateResponse response;

		try
		{
			// Only a JsonSyntaxException leads to the empty fallback below; whatever Gson returns
			// otherwise is passed through unchanged.
			response = getGson().fromJson(json, GiftPassTemplateResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
			response = new GiftPassTemplateResponse();
		}

		return response;
	}
}
