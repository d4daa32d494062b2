/*
 * Wraps a referral link that the server returns as a bare JSON string rather than an object.
 * fromJson creates an empty instance first and then parses the whole body into mUrl, so the caller
 * gets an instance even when parsing fails.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.toolkit.utils.iM3Logger;

public final class GetReferralLinkResponse extends BaseResponse
{
	// ====================================================================================================
	// Class Data Fields
	
	private String mUrl;
	
	
	// ====================================================================================================
	// Constructors
	
	public GetReferralLinkResponse()
	{
		//default constructor
	}
	
	
	// ====================================================================================================
	// Getters
	
	/**
	 * @return The referral link to share
	 */
	public String getUrl()
	{
		return mUrl;
	}
	
	
	// ====================================================================================================
	// JSON Method
	
	public static GetReferralLinkResponse fromJson(String json)
	{
		GetReferralLinkResponse response = new GetReferralLinkResponse();
		try
		{
			// The body is a top-level JSON string, so it is parsed as String.class; on a syntax
			// error mUrl stays null.
			response.mUrl = getGson().fromJson(json, String.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		return response;
	}
}
