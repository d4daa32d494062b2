/*
 * Parses a response that carries only the fields it inherits from BaseResponse, with no data of
 * its own.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.toolkit.utils.iM3Logger;

public final class StatusResponse extends BaseResponse
{
	public StatusResponse()
	{
		//default constructor
	}
	
	
	// ====================================================================================================
	// JSON Methods
	
	public static StatusResponse fromJson(String json)
	{
		StatusResponse response = null;

		try
		{
			response = getGson().fromJson(json, StatusResponse.class);

		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// An empty body or a syntax error both leave null here, so callers always receive an
		// instance.
		if(response == null)
			response = new StatusResponse();

		return response;
	}

}
