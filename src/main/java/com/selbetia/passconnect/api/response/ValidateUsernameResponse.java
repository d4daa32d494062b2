package com.selbetia.passconnect.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.utils.iM3Logger;

public final class ValidateUsernameResponse extends BaseResponse implements Parcelable
{
	// ====================================================================================================
	// Class Data Fields
	
	private boolean mValid;
	private boolean mVerified;
	private PMTypes.ProviderType mProvider;
	
	
	// ====================================================================================================
	// Constructors
	
	protected ValidateUsernameResponse(Parcel in)
	{
		// Read order must match writeToParcel: the valid flag, the verified flag, a provider
		// presence flag, then the provider id as an int when present.
		mValid = in.readByte() != 0;
		mVerified = in.readByte() != 0;
		// The provider is rebuilt from its id, so the id written must be one that getById maps
		// back to a provider.
		if(in.readByte() != 0)
			mProvider = PMTypes.ProviderType.getById(in.readInt());
	}
	
	protected ValidateUsernameResponse()
	{
		//default constructor
	}
	
	
	// ====================================================================================================
	// Getters
	
	public boolean isValid()
	{
		return mValid;
	}
	
	public boolean isVerified()
	{
		return mVerified;
	}
	
	public PMTypes.ProviderType getProvider()
	{
		return mProvider;
	}
	
	
	// ====================================================================================================
	// JSON Methods
	
	public static ValidateUsernameResponse fromJson(String json)
	{
		ValidateUsernameResponse response = null;

		try
		{
			response = getGson().fromJson(json, ValidateUsernameResponse.class);

		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// Guarantees a non-null response; the default has both flags false and a null provider.
		if(response == null)
			response = new ValidateUsernameResponse();

		return response;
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
		dest.writeByte((byte) (mValid ? 1 : 0));
		dest.writeByte((byte) (mVerified ? 1 : 0));
		// The provider is null for a response from the empty fallback in fromJson, so a presence
		// flag precedes its id.
		dest.writeByte((byte) (mProvider != null ? 1 : 0));
		if(mProvider != null)
			dest.writeInt(mProvider.getId());
	}
	
	public static final Creator<ValidateUsernameResponse> CREATOR = new Creator<ValidateUsernameResponse>()
	{
		@Override
		public ValidateUsernameResponse createFromParcel(Parcel in)
		{
			return new ValidateUsernameResponse(in);
		}

		@Override
		public ValidateUsernameResponse[] newArray(int size)
		{
			return new ValidateUsernameResponse[size];
		}
	};
}
