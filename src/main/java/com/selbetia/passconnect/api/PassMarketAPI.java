package com.selbetia.passconnect.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.models.PMPassTransaction;
import com.selbetia.passconnect.api.models.PMRecentTransactionDetails;
import com.selbetia.passconnect.api.request.AddLoyaltyPointsRequest;
import com.selbetia.passconnect.api.request.MerchantLoginRequest;
import com.selbetia.passconnect.api.response.ConsumerStatusResponse;
import com.selbetia.passconnect.api.response.MerchantLoginResponse;
import com.selbetia.passconnect.api.response.RecentTransactionDetailsResponse;
import com.selbetia.toolkit.network.ContentType;
import com.selbetia.toolkit.network.iM3HttpClient;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PassMarketAPI
{
	// ==============================================
	// Constants
	// ==============================================
	public enum Server
	{
		PRODUCTION("https://api.loyalty.example/api"),
		STAGE("https://stageapi.loyalty.example/api"),
		DEVELOPMENT("http://dev.loyalty.example/CP.Pass.API/api");

		private final String mUrl;

		Server(String url)
		{
			mUrl = url;
		}

		public String getUrl()
		{
			return mUrl;
		}

		@Override
		public String toString()
		{
			// Returning the URL lets the enum be concatenated directly into request paths.
			return getUrl();
		}
	}

	private static final String PREFS_FILE = "passmarket_api";
	private static final String PREF_LOGIN_RESPONSE = "pref_login_response";
	private static final String HASH_ALGORITHM = "HmacSHA256";

	// ==============================================
	// Private Members
	// ==============================================
	static Server sServer;
	private static MerchantLoginResponse sLoginResponse;
	private static SharedPreferences sSharedPreferences;

	// ==============================================
	// Initialization
	// ==============================================
	public static void init(final Context context, final Server server)
	{
		sServer = server;
		sSharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		// Restores the session saved by setLoginResponse so isAuthenticated holds across process
		// restarts.
		String loginResponseJson = sSharedPreferences.getString(PREF_LOGIN_RESPONSE, null);
		if(loginResponseJson != null)
		{
			try
			{
				sLoginResponse = new Gson().fromJson(loginResponseJson, MerchantLoginResponse.class);
			}
			catch(JsonParseException jpe) {
				// A stored response that cannot be parsed leaves the session logged out.
			}
		}

		// Timeout is 60000 ms, i.e. 60 seconds, applied to every call made through iM3HttpClient.
		iM3HttpClient.init(iM3HttpClient.Adapter.APACHE);
		iM3HttpClient.setConnectionTimeout(60000);
	}

	public static void setServer(final Server server)
	{
		sServer = server;
	}

	public static Server getServer()
	{
		return sServer;
	}

	// ==============================================
	// Authentication
	// ==============================================
	public static boolean isAuthenticated()
	{
		return sLoginResponse != null;
	}

	public static boolean isAdmin()
	{
		return sLoginResponse != null && sLoginResponse.isAdmin();
	}

	public static String getAccountId()
	{
		return sLoginResponse != null ? sLoginResponse.getAccountId() : null;
	}

	public static int getTimeZoneOffset()
	{
		// Returns 0 when logged out, the same as a real zero offset.
		return sLoginResponse != null ? sLoginResponse.getTimeZoneOffsetSeconds() : 0;
	}

	/**
	 * Checks whether the API server is alive.
	 */
	public static PMConnection isAlive(PMConnectionListener<Void> listener)
	{
		// No auth headers, so this works before login.
		return new PMConnection<Void>(listener)
		{
			@Override
			protected iM3HttpResponse doWebCall()
			{
				// Server.toString returns its URL, so concatenation yields the full endpoint.
				// Calling before init or setServer gives "null/alive".
				String url = sServer + "/alive";
				return iM3HttpClient.get(url, ContentType.JSON, new HashMap<String, String>());
			}

			@Override
			protected Void convertHttpResponse(iM3HttpResponse response)
			{
				return null;
			}
		};
	}

	/**
	 * Logs in with the given merchant credentials.
	 *
	 * @param request {@link com.selbetia.passconnect.api.request.MerchantLoginRequest}
	 */
	public static PMStatus logIn(MerchantLoginRequest request)
	{
		String url = sServer + "/login";
		HashMap<String, String> headers = new HashMap<String, String>();

		iM3HttpResponse response = iM3HttpClient.post(url, request.toJson(), ContentType.JSON, headers);
		// The body is parsed before the status is checked because error responses also carry the
		// error code and message returned below; fromJson gives an empty response for a body that
		// does not parse.
		MerchantLoginResponse loginResponse = MerchantLoginResponse.fromJson(response.getBody());
		if(response.getStatusCode() == iM3HttpResponse.iM3HttpStatus.OK)
		{
			setLoginResponse(loginResponse);
		}
		else
		{
			// A failed login clears any stored session
			setLoginResponse(null);
		}

		// HTTP status, server error code and message are returned together whether or not the
		// login succeeded.
		return new PMStatus(HttpStatusCode.getByStatusCode(response.getStatusCode()), loginResponse.getErrorCode(), loginResponse.getMessage());
	}

	/**
	 * Log out.
	 */
	public static void logOut()
	{
		setLoginResponse(null);
	}

	/**
	 * Keeps the in-memory session and the stored JSON in step: null removes the preference,
	 * anything else is stored as Gson JSON. commit() writes synchronously, so this blocks the
	 * calling thread.
	 */
	private static void setLoginResponse(MerchantLoginResponse loginResponse)
	{
		sLoginResponse = loginResponse;
		SharedPreferences.Editor editor = sSharedPreferences.edit();
		if(loginResponse == null)
		{
			editor.remove(PREF_LOGIN_RESPONSE);
		}
		else
		{
			Gson gson = new Gson();
			editor.putString(PREF_LOGIN_RESPONSE, gson.toJson(loginResponse));
		}
		editor.commit();
	}

	// ==============================================
	// Pass Services
	// ==============================================

	/**
	 * Get the pass details from the external identifier. WARNING: This is a Synchronous network call.
	 *
	 * @param externalIdentifier The external identification number on a pass.
	 * @return {@link PMPassDetails}
	 */
	public static PMPassDetails getPassDetailsFromExternalId(String externalIdentifier)
	{
		String url = sServer + "/pass/details/ext/" + externalIdentifier;

		String timestamp = Long.toString(System.currentTimeMillis());
		String authSignature = getPayloadHash("externalIdentifier", externalIdentifier, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		iM3HttpResponse response = iM3HttpClient.get(url, ContentType.JSON, headers);
		PMPassDetails passDetails = PMPassDetails.fromJson(response.getBody());
		// An empty object is returned when the body does not parse, so callers always get the HTTP
		// status.
		if(passDetails == null)
		{
			passDetails = new PMPassDetails();
		}
		passDetails.setHttpStatusCode(response.getStatusCode());

		return passDetails;
	}

	/**
	 * Get the pass details using the pass id.
	 *
	 * @param passId The passId as found on any pass transaction.
	 * @return {@link PMPassDetails}
	 */
	public static PMPassDetails getPassDetailsFromPassId(String passId)
	{
		String url = sServer + "/pass/details/" + passId;

		String timestamp = Long.toString(System.currentTimeMillis());
		String authSignature = getPayloadHash("passId", passId, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		iM3HttpResponse response = iM3HttpClient.get(url, ContentType.JSON, headers);
		PMPassDetails passDetails = PMPassDetails.fromJson(response.getBody());
		if(passDetails == null)
		{
			passDetails = new PMPassDetails();
		}
		passDetails.setHttpStatusCode(response.getStatusCode());

		return passDetails;
	}

	/**
	 * Get the loyalty status of the pass. WARNING: This is a Synchronous network call.
	 *
	 * @param externalIdentifier The external identification number on a pass.
	 * @param confirmPassFound   Sent as the overriding flag of the request.
	 * @return {@link com.selbetia.passconnect.api.response.ConsumerStatusResponse}
	 */
	public static ConsumerStatusResponse getConsumerStatus(String externalIdentifier, boolean confirmPassFound)
	{
		String encodedIdentifier;
		try
		{
			// Only this call encodes the identifier; the other pass and pos calls put identifiers
			// into the path unchanged.
			encodedIdentifier = URLEncoder.encode(externalIdentifier, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			encodedIdentifier = externalIdentifier;
		}

		String url = sServer + "/pos/" + encodedIdentifier + "?overriding=";
		if(confirmPassFound)
		{
			url += "TRUE";
		}
		else
		{
			url += "FALSE";
		}

		String timestamp = Long.toString(System.currentTimeMillis());
		// The raw identifier is signed while the URL carries the URL-encoded form, so both sides
		// must agree on signing the decoded value.
		String authSignature = getPayloadHash("externalIdentifier", externalIdentifier, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		iM3HttpResponse response = iM3HttpClient.get(url, ContentType.JSON, headers);
		ConsumerStatusResponse consumerStatusResponse = ConsumerStatusResponse.fromJson(response.getBody());
		// Unlike the pass details parsers, fromJson already gives an empty response for a body that
		// does not parse.
		consumerStatusResponse.setHttpStatusCode(response.getStatusCode());

		return consumerStatusResponse;
	}

	/**
	 * Add points to a loyalty pass or card. WARNING: This is a Synchronous network call.
	 *
	 * @param externalIdentifier The external identification number on a pass or card.
	 * @param request            {@link com.selbetia.passconnect.api.request.AddLoyaltyPointsRequest}
	 */
	public static HttpStatusCode addLoyaltyPoints(String externalIdentifier, AddLoyaltyPointsRequest request)
	{
		String url = sServer + "/pos/" + externalIdentifier + "/points";

		String timestamp = Long.toString(System.currentTimeMillis());
		String authSignature = getPayloadHash("externalIdentifier", externalIdentifier, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		iM3HttpResponse response = iM3HttpClient.post(url, request.toJson(), ContentType.JSON, headers);

		return HttpStatusCode.getByStatusCode(response.getStatusCode());
	}

	/**
	 * Posts a pass transaction. WARNING: This is a Synchronous network call.
	 *
	 * @param transaction {@link com.selbetia.passconnect.api.models.PMPassTransaction}
	 */
	public static HttpStatusCode passTransaction(PMPassTransaction transaction)
	{
		String url;
		String authSignature;
		String timestamp = Long.toString(System.currentTimeMillis());
		// passId takes precedence; the external identifier is used, for both URL and signature,
		// only when passId is null.
		if(transaction.getPassId() != null)
		{
			url = sServer + "/pass/" + transaction.getPassId() + "/tx";
			authSignature = getPayloadHash("passId", transaction.getPassId(), timestamp);
		}
		else
		{
			url = sServer + "/pass/ext/" + transaction.getExternalIdentifier() + "/tx";
			authSignature = getPayloadHash("externalIdentifier", transaction.getExternalIdentifier(), timestamp);
		}

		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);
		iM3HttpResponse response = iM3HttpClient.post(url, transaction.toJson(), ContentType.JSON, headers);

		return HttpStatusCode.getByStatusCode(response.getStatusCode());
	}

	/**
	 * Marks a loyalty card or pass as redeemed. WARNING: This is a Synchronous network call.
	 *
	 * @param externalIdentifier The external identification number on a pass or card.
	 */
	public static HttpStatusCode redeemPassFromExternalIdentifier(String externalIdentifier)
	{
		String url = sServer + "/pass/ext/" + externalIdentifier + "/redeem";

		String timestamp = Long.toString(System.currentTimeMillis());
		String authSignature = getPayloadHash("externalIdentifier", externalIdentifier, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		// PUT with an empty body; the signature covers only the identifier and timestamp.
		iM3HttpResponse response = iM3HttpClient.put(url, "", ContentType.JSON, headers);

		return HttpStatusCode.getByStatusCode(response.getStatusCode());
	}

	/**
	 * Marks a loyalty card or pass as redeemed. WARNING: This is a Synchronous network call.
	 *
	 * @param passId The passId as found on any pass transaction.
	 */
	public static HttpStatusCode redeemPassFromPassId(String passId)
	{
		String url = sServer + "/pass/" + passId + "/redeem";

		String timestamp = Long.toString(System.currentTimeMillis());
		String authSignature = getPayloadHash("passId", passId, timestamp);
		HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

		iM3HttpResponse response = iM3HttpClient.put(url, "", ContentType.JSON, headers);

		return HttpStatusCode.getByStatusCode(response.getStatusCode());
	}

	// ==============================================
	// Report Service Calls
	// ==============================================
	public static PMConnection getRecentTransactionDetails(final int count, final Date beforeDate, PMConnectionListener<PMRecentTransactionDetails[]> listener)
	{
		return new PMConnection<PMRecentTransactionDetails[]>(listener)
		{
			@Override
			protected iM3HttpResponse doWebCall()
			{
				String url = sServer + "/report/tx/" + count;
				if(beforeDate != null)
				{
					// beforeDate is sent as epoch milliseconds, the same value that is signed
					// below.
					url += "/" + beforeDate.getTime();
				}

				String timestamp = Long.toString(System.currentTimeMillis());
				String[] keys;
				String[] values;
				// keys[0] is filled below for both branches, so count always signs first and
				// beforeDate second, matching the order of the URL path segments.
				if(beforeDate != null)
				{
					keys = new String[2];
					values = new String[2];
					keys[1] = "beforeDate";
					values[1] = Long.toString(beforeDate.getTime());
				}
				else
				{
					keys = new String[1];
					values = new String[1];
				}
				keys[0] = "count";
				values[0] = Integer.toString(count);

				String authSignature = getPayloadHash(keys, values, timestamp);
				HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

				return iM3HttpClient.get(url, ContentType.JSON, headers);
			}

			@Override
			protected PMRecentTransactionDetails[] convertHttpResponse(iM3HttpResponse response)
			{
				// fromJson never returns null; the array is null for a body that does not parse.
				return RecentTransactionDetailsResponse.fromJson(response.getBody()).getRecentTransactionDetails();
			}
		};
	}

	// ==============================================
	// Push Notification Services
	// ==============================================
	public static PMConnection registerForPushNotifications(final String token, PMConnectionListener<Void> listener)
	{
		return new PMConnection<Void>(listener)
		{
			@Override
			protected iM3HttpResponse doWebCall()
			{
				String url = sServer + "/account/apptoken/android/" + token;

				String timestamp = Long.toString(System.currentTimeMillis());
				String authSignature = getPayloadHash("token", token, timestamp);
				HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

				return iM3HttpClient.put(url, "", ContentType.JSON, headers);
			}

			@Override
			protected Void convertHttpResponse(iM3HttpResponse response)
			{
				return null;
			}
		};
	}

	public static PMConnection unregisterForPushNotifications(final String token, PMConnectionListener<Void> listener)
	{
		return new PMConnection<Void>(listener)
		{
			@Override
			protected iM3HttpResponse doWebCall()
			{
				String url = sServer + "/account/apptoken/android/" + token;

				String timestamp = Long.toString(System.currentTimeMillis());
				String authSignature = getPayloadHash("token", token, timestamp);
				HashMap<String, String> headers = getAuthHeaders(authSignature, timestamp);

				return iM3HttpClient.delete(url, ContentType.JSON, headers);
			}

			@Override
			protected Void convertHttpResponse(iM3HttpResponse response)
			{
				return null;
			}
		};
	}

	// ==============================================
	// Authentication
	// ==============================================
	private static String getPayloadHash(String key, String value, String timestamp)
	{
		return getPayloadHash(new String[]{key}, new String[]{value}, timestamp);
	}

	/**
	 * The signed payload is "key=value" pairs joined by "&" in array order, then "&timestamp=" and
	 * the same timestamp sent in X-Pass-Timestamp. Example: count 20 and beforeDate 1000 give
	 * "count=20&beforeDate=1000&timestamp=<ms>". Reordering keys or changing the timestamp between
	 * signing and sending changes the signature.
	 */
	private static String getPayloadHash(String[] keys, String[] values, String timestamp)
	{
		String authHash = null;
		StringBuilder authPayloadSb = new StringBuilder();
		for(int i = 0; i < keys.length; i++)
		{
			if(authPayloadSb.length() > 0)
			{
				authPayloadSb.append("&");
			}
			authPayloadSb.append(keys[i] + "=" + values[i]);
		}
		authPayloadSb.append("&timestamp=" + timestamp);
		try
		{
			// Requires a logged-in session: with sLoginResponse null this throws
			// NullPointerException. A SignatureException is only logged, so the method then
			// returns null and the Authorization header ends in ":null".
			authHash = getSha256Hash(sLoginResponse.getAPISecretKey(), authPayloadSb.toString());
		}
		catch(SignatureException se)
		{
			iM3Logger.infoThrowable(se);
		}

		return authHash;
	}

	private static String getSha256Hash(String key, String payload) throws SignatureException
	{
		try
		{
			// Key and payload use the platform default charset through getBytes(), so non-ASCII
			// identifiers sign differently where that charset differs.
			Key signingKey = new SecretKeySpec(key.getBytes(), HASH_ALGORITHM);
			Mac hmacCalculator = Mac.getInstance(signingKey.getAlgorithm());
			hmacCalculator.init(signingKey);

			byte[] bytes = hmacCalculator.doFinal(payload.getBytes());
			return toHexString(bytes);
		}
		catch(NoSuchAlgorithmException ex)
		{
			iM3Logger.infoThrowable(ex);
			throw new SignatureException("Error building signature, no " + HASH_ALGORITHM + " algorithm in device");
		}
		catch(InvalidKeyException ex)
		{
			iM3Logger.infoThrowable(ex);
			throw new SignatureException("Error building signature, invalid key: " + HASH_ALGORITHM);
		}
	}

	/**
	 * Two lowercase hex digits per byte; a 32-byte HMAC-SHA256 gives 64 characters. "%02x" on a
	 * negative byte prints its unsigned value, e.g. -1 becomes "ff".
	 */
	private static String toHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(sb);
		for(byte b : bytes)
		{
			formatter.format("%02x", b);
		}

		formatter.close();
		return sb.toString();
	}

	/**
	 * Assumes an authenticated session; sLoginResponse null throws NullPointerException. Every
	 * call gets a fresh random UUID as X-Pass-ProcessId.
	 */
	static HashMap<String, String> getAuthHeaders(String authSignature, String timestamp)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		// Header format is "Pass <apiKey>:<hexSignature>".
		headers.put("Authorization", "Pass " + sLoginResponse.getAPIKey() + ":" + authSignature);
		headers.put("X-Pass-Timestamp", timestamp);
		headers.put("X-Pass-ProcessId", UUID.randomUUID().toString());

		return headers;
	}
}
