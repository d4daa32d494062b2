/*
 * Wraps recent transaction details that the server sends as a bare JSON array, parsed into
 * mRecentTransactionDetails on a fresh instance.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMRecentTransactionDetails;
import com.selbetia.toolkit.utils.iM3Logger;

public final class RecentTransactionDetailsResponse extends BaseResponse
{
	private PMRecentTransactionDetails[] mRecentTransactionDetails;
	
	public RecentTransactionDetailsResponse()
	{
		//constructor
	}
	
	public PMRecentTransactionDetails[] getRecentTransactionDetails()
	{
		return mRecentTransactionDetails;
	}
	
	public static RecentTransactionDetailsResponse fromJson(String json)
	{
		RecentTransactionDetailsResponse response = new RecentTransactionDetailsResponse();
		
		try
		{
			// The top-level array maps straight to the array type; after a syntax error the field
			// stays null, not an empty array.
			response.mRecentTransactionDetails = getGson().fromJson(json, PMRecentTransactionDetails[].class);			
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		return response;
	}
}
