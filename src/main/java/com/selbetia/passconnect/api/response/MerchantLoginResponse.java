/*
 * Carries the account identity, API key pair, admin flag and a time zone offset in seconds
 * returned by a merchant login, parsed from a JSON object by fromJson.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.toolkit.utils.iM3Logger;

/**
 * The fields are assigned only through Gson reflection in fromJson, never by the class's own code.
 */
@SuppressWarnings("unused")
public final class MerchantLoginResponse extends BaseResponse
{
	private String mAccountId;
	private String mAccountName;
	private String mAPIKey;
	private String mAPISecretKey;
	private boolean mIsAdmin;
	private int mTimeZoneOffsetSeconds;

	public MerchantLoginResponse()
	{
		// Default Constructor used to create the merchant login response
	}

	public String getAccountId()
	{
		return mAccountId;
	}

	public String getAccountName()
	{
		return mAccountName;
	}
	
	public String getAPIKey()
	{
		return mAPIKey;
	}

	public String getAPISecretKey()
	{
		return mAPISecretKey;
	}
	
	public boolean isAdmin()
	{
		return mIsAdmin;
	}

	public int getTimeZoneOffsetSeconds()
	{
		return mTimeZoneOffsetSeconds;
	}

	public static MerchantLoginResponse fromJson(String json)
	{
		MerchantLoginResponse response = null;

		try
		{
			response = getGson().fromJson(json, MerchantLoginResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// Gson returns null rather than throwing for an empty body, so both that case and a syntax
		// error end in an empty response with null strings, false and 0.
		if(response == null)
			response = new MerchantLoginResponse();

		return response;
	}
}
