/*
 * Holds a store's inventory items and its tax rate as an exact BigDecimal, filled by Gson from a
 * JSON object in fromJson.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.toolkit.utils.iM3Logger;

import java.math.BigDecimal;
import java.util.List;

public class StoreInventoryResponse extends BaseResponse
{
	//==================================================================================================================
	// Class Data Fields
	
	private List<PMInventoryItem> mItems;
	private BigDecimal mTaxRate;
	
	
	//==================================================================================================================
	// Constructor
	
	public StoreInventoryResponse()
	{
		//do nothing
	}
	
	
	//==================================================================================================================
	// Getters
	
	public List<PMInventoryItem> getItems()
	{
		return mItems;
	}

	public BigDecimal getTaxRate()
	{
		return mTaxRate;
	}


	//==================================================================================================================
	// JSON Static Method
	
	public static StoreInventoryResponse fromJson(String json)
	{
		StoreInventoryResponse response;

		try
		{
			// Gson builds the List field as an ArrayList by default; an absent items key leaves
			// the field null rather than an empty list.
			response = getGson().fromJson(json, StoreInventoryResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			// Only a syntax error is replaced by an empty instance; any other result from Gson is
			// returned as is.
			iM3Logger.debugThrowableDefault(jse);
			response = new StoreInventoryResponse();
		}

		return response;
	}
}
