/*
 * Holds one page of account search results with paging counts, a latitude and longitude bounding
 * box and an expanded-search flag. fromJson parses a full JSON object, fromResultArrayJson takes a
 * bare array of accounts and sets only the results, and the single-account constructor wraps one
 * known account as a search page.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.toolkit.utils.iM3Logger;

public final class SearchAccountResponse extends BaseResponse
{
	// ====================================================================================================
	// Class Data Fields
	
	private int mPage;
	private int mTotalResultCount;
	
	private double mTopLeftLatitude;
	private double mTopLeftLongitude;
	private double mBottomRightLatitude;
	private double mBottomRightLongitude;
	
	private PMAccount[] mResults;
	
	private boolean mIsExpandedSearch;
	
	
	// ====================================================================================================
	// Constructors
	
	public SearchAccountResponse()
	{
		//default constructor
	}
	
	/**
	 * Builds a one-result page: page 1 with a total of 1, the bounding box left at 0.0 and the
	 * expanded flag false.
	 */
	public SearchAccountResponse(PMAccount account)
	{
		mPage = 1;
		mTotalResultCount = 1;
		mResults = new PMAccount[] { account };
	}
	
	
	// ====================================================================================================
	// Getters
	
	public int getPage()
	{
		return mPage;
	}

	public int getTotalResultCount()
	{
		return mTotalResultCount;
	}

	public double getTopLeftLatitude()
	{
		return mTopLeftLatitude;
	}

	public double getTopLeftLongitude()
	{
		return mTopLeftLongitude;
	}

	public double getBottomRightLatitude()
	{
		return mBottomRightLatitude;
	}

	public double getBottomRightLongitude()
	{
		return mBottomRightLongitude;
	}
	
	public PMAccount[] getResults()
	{
		return mResults;
	}
	
	public boolean isExpandedSearch()
	{
		return mIsExpandedSearch;
	}

	
	// ====================================================================================================
	// JSON Methods
	
	public static SearchAccountResponse fromJson(String json)
	{
		SearchAccountResponse response = null;
		
		try
		{
			response = getGson().fromJson(json, SearchAccountResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// Gson returns null for an empty body and a syntax error leaves null too, so both give an
		// empty page with page 0 and null results.
		if(response == null)
			response = new SearchAccountResponse();
		
		return response;
	}
	
	public static SearchAccountResponse fromResultArrayJson(String json)
	{
		SearchAccountResponse response = new SearchAccountResponse();
		
		try
		{
			// Page, count and box keep their zero defaults here, since the array carries only the
			// accounts; on a syntax error mResults stays null.
			response.mResults = getGson().fromJson(json, PMAccount[].class);			
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}
		
		return response;
	}
}
