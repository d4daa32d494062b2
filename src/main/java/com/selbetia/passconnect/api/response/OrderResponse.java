/*
 * Describes the outcome of an order: the charged amount, a transaction identifier, an
 * authorization code, a success flag and the transaction time. fromJson fills it from a JSON
 * object through Gson, and the public setters let other code build or adjust one directly; unlike
 * most responses beside it, the class is not final.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.toolkit.utils.iM3Logger;

import java.math.BigDecimal;
import java.util.Date;

public class OrderResponse extends BaseResponse
{
	//==================================================================================================================
	// Class Data Fields
	
	private BigDecimal mAmount;
	private int mTransactionIdentifier;
	private String mAuthCode;
	private boolean mSuccess;
	/**
	 * Parsed by the Gson instance from getGson, so the accepted date text follows that instance's
	 * date settings.
	 */
	private Date mTransactionDateTime;


	//==================================================================================================================
	// Getters & Setters
	
	public BigDecimal getAmount()
	{
		return mAmount;
	}
	
	public void setAmount(BigDecimal amount)
	{
		mAmount = amount;
	}
	
	public int getTransactionIdentifier()
	{
		return mTransactionIdentifier;
	}
	
	public void setTransactionIdentifier(int transactionIdentifier)
	{
		mTransactionIdentifier = transactionIdentifier;
	}
	
	public String getAuthCode()
	{
		return mAuthCode;
	}
	
	public void setAuthCode(String authCode)
	{
		mAuthCode = authCode;
	}
	
	public boolean isSuccess()
	{
		return mSuccess;
	}
	
	public void setSuccess(boolean success)
	{
		mSuccess = success;
	}

	public Date getTransactionDateTime()
	{
		return mTransactionDateTime;
	}

	public void setTransactionDateTime(Date transactionDateTime)
	{
		mTransactionDateTime = transactionDateTime;
	}


	//==================================================================================================================
	// JSON Method
	
	public static OrderResponse fromJson(String json)
	{
		OrderResponse response = null;

		try
		{
			response = getGson().fromJson(json, OrderResponse.class);
		}
		catch(JsonSyntaxException jse)
		{
			iM3Logger.debugThrowableDefault(jse);
		}

		// An empty body yields null from Gson and a syntax error leaves response null, so either
		// way callers get an instance whose isSuccess is false, amount, code and time are null and
		// the identifier is 0.
		if(response == null)
			response = new OrderResponse();

		return response;
	}

}
