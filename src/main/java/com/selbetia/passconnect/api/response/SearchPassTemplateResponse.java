/*
 * Holds one page of pass template search results together with paging counts, a latitude and
 * longitude bounding box and an expanded-search flag. fromJson reads a full JSON object, while
 * fromResultArrayJson takes a bare array of templates and fills only mResults.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.toolkit.utils.iM3Logger;

public final class SearchPassTemplateResponse extends BaseResponse
{
	// ====================================================================================================
	// Class Data Fields
	
	private int mPage;
	private int mTotalResultCount;
	
	private double mTopLeftLatitude;
	private double mTopLeftLongitude;
	private double mBottomRightLatitude;
	private double mBottomRightLongitude;
	
	private PMSearchPassTemplate[] mResults;
	
	/**
	 * Set only by Gson from the JSON object form; the array form leaves it false.
	 */
	private boolean mIsExpandedSearch;
	
	
	// ====================================================================================================
	// Constructors
	
	public SearchPassTemplateResponse()
	{
		//default constructor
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
	
	public PMSearchPassTemplate[] getResults()
	{
		return mResults;
	}
	
	public boolean isExpandedSearch()
	{
		return mIsExpandedSearch;
	}

	
	// ====================================================================================================
	// JSON Methods
	
	public static SearchPassTemplateResponse fromJson(String json)
	{
		SearchPassTemplateResponse response = null;
		
		try
		{
			response = getGson().fromJson(json, SearchPassTemplateResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// An empty body makes Gson return null and a syntax error leaves null as well; both become
		// an empty page with page 0, count 0 and null results.
		if(response == null)
			response = new SearchPassTemplateResponse();
		
		return response;
	}
	
	public static SearchPassTemplateResponse fromResultArrayJson(String json)
	{
		SearchPassTemplateResponse response = new SearchPassTemplateResponse();
		
		try
		{
			// The array form has no paging or box data, so those fields keep their zero defaults;
			// after a syntax error mResults stays null.
			response.mResults = getGson().fromJson(json, PMSearchPassTemplate[].class);			
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}
		
		return response;
	}
}
