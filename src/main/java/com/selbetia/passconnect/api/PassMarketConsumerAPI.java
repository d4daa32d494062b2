/*
 * Wraps every consumer call of the PassMarket HTTP API in a static facade that returns
 * PMConnection objects. Each factory method builds an anonymous PMConnection whose doWebCall sends
 * one request through iM3HttpClient and whose convertHttpResponse parses the body into a model.
 * Some also override preWebCall to answer without the network: a cached category list or a
 * BAD_REQUEST result for an unusable search. init must run first, because it sets the server, the
 * API key pair, the SharedPreferences file, the device UUID and the stored login token.
 * getAuthHeaders and setAuthorizationToken read that shared static state on every call.
 */
package com.selbetia.passconnect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMHoursOfOperation;
import com.selbetia.passconnect.api.models.PMReferralInfo;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.request.ConsumerLoginExternalRequest;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.request.PlaceOrderRequest;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.request.SetPasswordRequest;
import com.selbetia.passconnect.api.response.AndroidPayParamsResponse;
import com.selbetia.passconnect.api.response.ConsumerLoginResponse;
import com.selbetia.passconnect.api.response.CreateGiftResponse;
import com.selbetia.passconnect.api.response.CreatePassResponse;
import com.selbetia.passconnect.api.response.GetAccountCategoriesResponse;
import com.selbetia.passconnect.api.response.GetConsumerResponse;
import com.selbetia.passconnect.api.response.GetFavoriteAccountIdsResponse;
import com.selbetia.passconnect.api.response.GetFavoriteAccountsResponse;
import com.selbetia.passconnect.api.response.GetMenuResponse;
import com.selbetia.passconnect.api.response.GetMessagesResponse;
import com.selbetia.passconnect.api.response.GetPassTemplateDetailsResponse;
import com.selbetia.passconnect.api.response.GetPassesResponse;
import com.selbetia.passconnect.api.response.GetReferralInfoResponse;
import com.selbetia.passconnect.api.response.GetReferralLinkResponse;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.api.response.OrderResponse;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.api.response.SearchPassTemplateResponse;
import com.selbetia.passconnect.api.response.StoreInventoryResponse;
import com.selbetia.passconnect.api.response.ValidateUsernameResponse;
import com.selbetia.toolkit.network.ContentType;
import com.selbetia.toolkit.network.iM3HttpClient;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state is static, so there is one login session and one device identity per process, shared
 * by every connection this class creates.
 */
public final class PassMarketConsumerAPI {
    /**
     * Private preferences file that holds the device UUID and the login token across app restarts.
     */
    private static final String PREFS_FILE = "passmarket_consumer_api";
    private static final String PREF_DEVICE_UUID = "pref_device_uuid";
    private static final String PREF_AUTHORIZATION_TOKEN = "pref_authorization_token";
    private static final String PREF_AUTHORIZATION_TOKEN_EXPIRATION = "pref_authorization_token_expiration";

    /**
     * Account-category results keyed by agencyId, which may be null or empty. An entry is only
     * used together with its timestamp in the map below, and both are written at the same time in
     * getAccountCategories.
     */
    static Map<String, GetAccountCategoriesResponse> sGetAccountCategoryResponseCache = new HashMap<>();
    /**
     * Epoch milliseconds at which each cached category response was requested, under the same
     * agencyId keys as the cache map.
     */
    static Map<String, Long> sGetAccountCategoryResponseCacheTimestamps = new HashMap<>();

    /**
     * Read inside each doWebCall rather than when the connection is built, so a setServer call
     * also redirects connections that have not run yet.
     */
    static Server sServer;
    /**
     * In-memory copy of the login token. setAuthorizationToken keeps it in step with
     * PREF_AUTHORIZATION_TOKEN.
     */
    private static String sAuthorizationToken;
    /**
     * Expiry of the token. A stored value of 0 loads as the epoch, which counts as expired.
     */
    private static Date sAuthorizationTokenExpiration;
    /**
     * Stable per-install device identity, sent in the X-Pass-DeviceIdentifier header and signed
     * into every request signature.
     */
    private static UUID sDeviceUuid;
    private static SharedPreferences sSharedPreferences;
    /**
     * Public half of the credentials, placed in plain text in the Authorization header.
     */
    private static String sApiKey;
    /**
     * Secret half, used only as the HMAC key in getSha256Hash and never sent.
     */
    private static String sApiSecretKey;
    /**
     * Used both to build the SecretKeySpec and to look up the Mac, so both always agree on the
     * algorithm.
     */
    private static final String HASH_ALGORITHM = "HmacSHA256";

    /**
     * Must be called before any request or token method. Until then sSharedPreferences and
     * sDeviceUuid are null, and getAuthHeaders and setAuthorizationToken dereference them.
     */
    public static void init(Context context, Server server, String apiKey, String apiSecretKey) {
        sServer = server;
        sApiKey = apiKey;
        sApiSecretKey = apiSecretKey;
        sSharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Load UUID if it was previously saved, otherwise generate it
        if (sSharedPreferences.contains(PREF_DEVICE_UUID)) {
            // A UUID saved by an earlier init is reused as is, so the device identity stays the
            // same until the preferences file is cleared.
            sDeviceUuid = UUID.fromString(sSharedPreferences.getString(PREF_DEVICE_UUID, null));
        } else {
            String deviceId;
            try {
                // The first choice of identifier is the telephony device id. The second is
                // ANDROID_ID, and the last is a random UUID.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = null;
                if (telephonyManager != null) {
                    try {
                        // Without the phone-state permission this throws SecurityException. The
                        // exception is logged and deviceId stays null, which moves on to the
                        // ANDROID_ID fallback.
                        deviceId = telephonyManager.getDeviceId();
                    } catch (SecurityException ex) {
                        iM3Logger.infoThrowable(ex);
                    }
                }
                // nameUUIDFromBytes gives a name-based (MD5, version 3) UUID, so the same
                // identifier always maps to the same UUID, even after the preferences are wiped.
                if (deviceId != null) {
                    // if the device has a phone, use the IMEI
                    sDeviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                } else {
                    // fallback
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // ANDROID_ID is hashed the same way, except when it is null or equals the one
                    // excluded constant.
                    if (deviceId != null && !"9774d56d682e549c".equals(deviceId)) {
                        sDeviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    } else {
                        // A random UUID cannot be recreated later, so after this branch the device
                        // identity lives only in the preferences entry written below.
                        sDeviceUuid = UUID.randomUUID();
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                // Only the utf8 charset lookup can raise this. It is logged and the code goes on
                // to persist whatever sDeviceUuid now holds.
                iM3Logger.infoThrowable(ex);
            }

            // commit writes synchronously, so the UUID is on disk before init returns.
            sSharedPreferences.edit().putString(PREF_DEVICE_UUID, sDeviceUuid.toString()).commit();
        }

        // Load authorization token if it was perviously saved
        sAuthorizationToken = sSharedPreferences.getString(PREF_AUTHORIZATION_TOKEN, null);
        // A missing expiry reads as 0 and becomes the epoch date. A stored token without an expiry
        // therefore leaves isAuthenticated false.
        sAuthorizationTokenExpiration = new Date(sSharedPreferences.getLong(PREF_AUTHORIZATION_TOKEN_EXPIRATION, 0));

        // Configures the shared HTTP client globally: the Apache adapter and a 60000 ms (60 s)
        // connection timeout for every request this class sends.
        iM3HttpClient.init(iM3HttpClient.Adapter.APACHE);
        iM3HttpClient.setConnectionTimeout(60000);
    }

    /**
     * Only swaps the base URLs. The token, device UUID and category cache are kept, even though
     * they were obtained from the previous server.
     */
    public static void setServer(Server server) {
        sServer = server;
    }

    public static Server getServer() {
        return sServer;
    }

    /**
     * All three must hold. The expiry must be strictly later than the current time, so a token
     * whose expiry equals now is already treated as logged out.
     */
    public static boolean isAuthenticated() {
        return sAuthorizationToken != null &&
                sAuthorizationTokenExpiration != null &&
                sAuthorizationTokenExpiration.after(new Date());
    }

    /**
     * Health check: a GET on /alive with the signed headers but no user token. A successful result
     * carries no value (null).
     */
    public static PMConnection isAlive(PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/alive",
                                         ContentType.JSON,
                                         getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * The token is stored as a side effect of parsing the response. After the listener sees the
     * consumer, isAuthenticated is already true, provided the server returned a future expiry.
     */
    public static PMConnection logIn(final ConsumerLoginRequest request, PMConnectionListener<PMConsumer> listener) {
        return new PMConnection<PMConsumer>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer",
                                          request.toJson(),
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected PMConsumer convertHttpResponse(iM3HttpResponse httpResponse) {
                ConsumerLoginResponse response = ConsumerLoginResponse.fromJson(httpResponse.getBody());
                setAuthorizationToken(response.getAuthorizationToken(), response.getAuthorizationTokenExpirationDateTime());
                return response.getConsumer();
            }
        };
    }

    /**
     * Same flow as logIn, but posts the external-login request body to /login/consumerexternal. It
     * also persists the token the response returns.
     */
    public static PMConnection logInExternal(final ConsumerLoginExternalRequest request, PMConnectionListener<PMConsumer> listener) {
        return new PMConnection<PMConsumer>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumerexternal",
                        request.toJson(),
                        ContentType.JSON,
                        getAuthHeaders(false));
            }

            @Override
            protected PMConsumer convertHttpResponse(iM3HttpResponse httpResponse) {
                ConsumerLoginResponse response = ConsumerLoginResponse.fromJson(httpResponse.getBody());
                setAuthorizationToken(response.getAuthorizationToken(), response.getAuthorizationTokenExpirationDateTime());
                return response.getConsumer();
            }
        };
    }

    /**
     * inAppVerification is concatenated as the literal text true or false into the query string.
     * The response body is ignored.
     */
    public static PMConnection register(final ConsumerRegisterRequest request, final boolean inAppVerification, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer/register?inAppVerification=" + inAppVerification,
                                          request.toJson(),
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Uri.encode escapes the username so it stays one path segment. For example, "a b/c" becomes
     * "a%20b%2Fc".
     */
    public static PMConnection validateUsername(final String username, PMConnectionListener<ValidateUsernameResponse> listener) {
        return new PMConnection<ValidateUsernameResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/login/consumer/validateusername/" + Uri.encode(username),
                                         ContentType.JSON,
                                         getAuthHeaders(false));
            }

            @Override
            protected ValidateUsernameResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return ValidateUsernameResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Posts an empty body. The username goes into the path, encoded, and the verification mode
     * goes into the query string.
     */
    public static PMConnection resendVerification(final String username, final boolean inAppVerification, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer/verifyresend/" + Uri.encode(username) +
                                          "?inAppVerification=" + inAppVerification,
                                          "",
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Sends the SetPasswordRequest to the username's verify endpoint. The response body is
     * discarded.
     */
    public static PMConnection verify(final String username, final SetPasswordRequest request, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer/verify/" + Uri.encode(username),
                                          request.toJson(),
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Same shape as resendVerification, with an empty POST body and the flag in the query, aimed
     * at the forgot-password endpoint.
     */
    public static PMConnection forgotPassword(final String username, final boolean inAppVerification, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer/forgotpassword/" + Uri.encode(username) +
                                          "?inAppVerification=" + inAppVerification,
                                          "",
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Posts the new-password request for the encoded username. No token is attached, because
     * getAuthHeaders is called with false.
     */
    public static PMConnection resetPassword(final String username, final SetPasswordRequest request, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/login/consumer/resetpassword/" + Uri.encode(username),
                                          request.toJson(),
                                          ContentType.JSON,
                                          getAuthHeaders(false));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Clears the token in memory and on disk via setAuthorizationToken(null, null). Later
     * authenticated calls then go out without the user-token header.
     */
    public static void logOut() {
        setAuthorizationToken(null, null);
    }

    /**
     * Returns null once the token has expired, even though the stale token is still held in memory
     * and preferences.
     */
    public static String getAuthorizationToken() {
        return isAuthenticated() ? sAuthorizationToken : null;
    }

    /**
     * Returns null under the same condition as getAuthorizationToken, so callers never see an
     * expiry that is already in the past.
     */
    public static Date getAuthorizationTokenExpiration() {
        return isAuthenticated() ? sAuthorizationTokenExpiration : null;
    }

    /**
     * Updates memory and preferences together. A null expiry is persisted as 0, which init later
     * reads back as an expired epoch date.
     */
    public static void setAuthorizationToken(String authorizationToken, Date authorizationTokenExpiration) {
        sAuthorizationToken = authorizationToken;
        sAuthorizationTokenExpiration = authorizationTokenExpiration;
        sSharedPreferences.edit()
                .putString(PREF_AUTHORIZATION_TOKEN, authorizationToken)
                .putLong(PREF_AUTHORIZATION_TOKEN_EXPIRATION,
                        authorizationTokenExpiration == null ? 0 : authorizationTokenExpiration.getTime())
                .commit();
    }

    public static UUID getDeviceId() {
        return sDeviceUuid;
    }

    /**
     * agencyId is optional. When empty, the query parameter is left out entirely, and when present
     * it is appended to the URL without encoding.
     */
    public static PMConnection getPasses(final String agencyId, PMConnectionListener<PMConsumerPass[]> listener) {
        return new PMConnection<PMConsumerPass[]>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/consumer/passes";
                if (!TextUtils.isEmpty(agencyId)) {
                    url += "?agencyId=" + agencyId;
                }
                return iM3HttpClient.get(url, ContentType.JSON, getAuthHeaders(true));
            }

            @Override
            protected PMConsumerPass[] convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetPassesResponse.fromJson(httpResponse.getBody()).getPasses();
            }
        };
    }

    /**
     * Fetches one pass's details by id and parses the body straight into PMPassDetails.
     */
    public static PMConnection getPassDetails(final String passId, PMConnectionListener<PMPassDetails> listener) {
        return new PMConnection<PMPassDetails>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/consumer/pass/" + passId + "/details",
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected PMPassDetails convertHttpResponse(iM3HttpResponse httpResponse) {
                return PMPassDetails.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Issues a POST with a null body to the template's URL and returns the newly created pass from
     * the response.
     */
    public static PMConnection createPass(final String passTemplateId, PMConnectionListener<PMConsumerPass> listener) {
        return new PMConnection<PMConsumerPass>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/consumer/pass/" + passTemplateId,
                                          null,
                                          ContentType.JSON,
                                          getAuthHeaders(true));
            }

            @Override
            protected PMConsumerPass convertHttpResponse(iM3HttpResponse httpResponse) {
                return CreatePassResponse.fromJson(httpResponse.getBody()).getPass();
            }
        };
    }

    /**
     * The search path is built once, when the connection is created. Later changes to the request
     * object have no effect on this connection.
     */
    public static PMConnection searchForPassTemplates(final SearchRequest request, PMConnectionListener<SearchPassTemplateResponse> listener) {
        return new PMConnection<SearchPassTemplateResponse>(listener) {
            private final String mPath = buildSearchPath(request);

            @Override
            protected SearchPassTemplateResponse preWebCall() {
                // No usable criteria means no path. A response marked BAD_REQUEST is produced
                // locally so the listener gets a result object instead of a network call.
                if (mPath == null) {
                    SearchPassTemplateResponse response = new SearchPassTemplateResponse();
                    response.setHttpStatusCode(iM3HttpResponse.iM3HttpStatus.BAD_REQUEST);
                    return response;
                } else {
                    return null;
                }
            }

            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/search/t" + mPath,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected SearchPassTemplateResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                SearchPassTemplateResponse response = SearchPassTemplateResponse.fromJson(httpResponse.getBody());
                // The HTTP status is copied onto the parsed result, so the listener can tell a 200
                // with an empty list from an error body.
                response.setHttpStatusCode(httpResponse.getStatusCode());

                return response;
            }
        };
    }

    /**
     * Same local BAD_REQUEST handling as the template search, but against the /search/a endpoints.
     */
    public static PMConnection searchForAccounts(final SearchRequest request, PMConnectionListener<SearchAccountResponse> listener) {
        return new PMConnection<SearchAccountResponse>(listener) {
            private final String mPath = buildSearchPath(request);

            @Override
            protected SearchAccountResponse preWebCall() {
                if (mPath == null) {
                    SearchAccountResponse response = new SearchAccountResponse();
                    response.setHttpStatusCode(iM3HttpResponse.iM3HttpStatus.BAD_REQUEST);

                    return response;
                } else {
                    return null;
                }
            }

            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/search/a" + mPath,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected SearchAccountResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                SearchAccountResponse response;
                // An accountId-only search returns a single account object rather than a result
                // list. It is wrapped into a one-item response, or an empty response when it does
                // not parse.
                if (!mPath.startsWith("/account/")) {
                    response = SearchAccountResponse.fromJson(httpResponse.getBody());
                } else {
                    PMAccount account = PMAccount.fromJson(httpResponse.getBody());
                    if (account != null) {
                        response = new SearchAccountResponse(account);
                    } else {
                        response = new SearchAccountResponse();
                    }
                }

                response.setHttpStatusCode(httpResponse.getStatusCode());

                return response;
            }
        };
    }

    /**
     * Chooses one URL shape by priority: keyword+point (/pc), point (/c), keyword+rectangle (/pr),
     * rectangle (/r), keyword (/p), then account (/account). Returns null when none applies.
     */
    static String buildSearchPath(SearchRequest request) {
        String keyword = null;
        String path = null;
        // Example: " Joe's Cafe! " is trimmed, then stripped to "Joes Cafe", then encoded to
        // "Joes%20Cafe".
        if (request.getKeyword() != null) {
            try {
                // Allow only alphanumeric (a-z, A-Z, 0-9), Hyphen and SPACE.  All other characters will be filtered out.
                String sanitizedKeyword = request.getKeyword().trim().replaceAll("[^a-zA-Z0-9\\-\\s]", "");
                // URLEncoder uses form encoding and turns spaces into "+", which a path segment
                // would not read as a space.
                keyword = URLEncoder.encode(sanitizedKeyword, "UTF-8");
                keyword = keyword.replace("+", "%20");
            } catch (UnsupportedEncodingException ex) {
                // Only reached if UTF-8 were unsupported. In that case the raw, unsanitized
                // keyword is used.
                keyword = request.getKeyword();
            }
        }

        // A keyword that sanitizes to nothing, such as "!!!", counts as empty here. The search
        // then falls through to the location or account branches.
        if (!TextUtils.isEmpty(keyword) && request.getLatitude() != null && request.getLongitude() != null) {
            // Locale.US forces "." as the decimal separator, and %f prints six decimals. For
            // example, 40.5 and -73.25 give "/pc/Joes%20Cafe/40.500000/-73.250000".
            path = String.format(Locale.US, "/pc/%s/%f/%f", keyword, request.getLatitude(), request.getLongitude());
        } else if (request.getLatitude() != null && request.getLongitude() != null) {
            // When coordinates are present without a keyword, the point search wins over any
            // rectangle also set on the request.
            path = String.format(Locale.US, "/c/%f/%f", request.getLatitude(), request.getLongitude());
        } else if (!TextUtils.isEmpty(keyword) && request.getTopLeftLatitude() != null && request.getTopLeftLongitude() != null
                && request.getBottomRightLatitude() != null && request.getBottomRightLongitude() != null) {
            // The rectangle needs all four corner values. If any one is null, the search drops to
            // the keyword-only or account branches.
            path = String.format(Locale.US, "/pr/%s/%f/%f/%f/%f", keyword, request.getTopLeftLatitude(), request.getTopLeftLongitude(),
                    request.getBottomRightLatitude(), request.getBottomRightLongitude());
        } else if (request.getTopLeftLatitude() != null && request.getTopLeftLongitude() != null
                && request.getBottomRightLatitude() != null && request.getBottomRightLongitude() != null) {
            path = String.format(Locale.US, "/r/%f/%f/%f/%f", request.getTopLeftLatitude(), request.getTopLeftLongitude(),
                    request.getBottomRightLatitude(), request.getBottomRightLongitude());
        } else if (!TextUtils.isEmpty(keyword)) {
            // A keyword with no usable point or rectangle searches by keyword alone.
            path = String.format(Locale.US, "/p/%s", keyword);
        } else if (!TextUtils.isEmpty(request.getAccountId())) {
            // Account lookup has the lowest priority. A keyword or coordinates on the same request
            // override it.
            path = String.format(Locale.US, "/account/%s", request.getAccountId());
        }

        // Filters are appended in a fixed order with "&" between them. For example, agencyId 7,
        // ordering on and page 2 give "?agencyId=7&orderingEnabled=1&page=2".
        if (path != null) {
            StringBuilder queryString = new StringBuilder();
            if (request.getAgencyId() != null) {
                queryString.append("agencyId=" + request.getAgencyId());
            }
            if (request.isOrderingEnabled()) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("orderingEnabled=1");
            }
            if (request.hasLoyaltyTemplate()) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("hasLoyaltyTemplate=1");
            }
            if (request.hasCouponTemplate()) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("hasCouponTemplate=1");
            }
            if (request.hasGiftTemplate()) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("hasGiftTemplate=1");
            }
            if (request.getPage() != null) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("page=" + request.getPage());
            }
            if (request.getPageSize() != null) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("pageSize=" + request.getPageSize());
            }
            if (request.getRadius() != null) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append("radius=" + request.getRadius());
            }
            // The "?" is added only when at least one filter was written, so a path never ends in
            // a bare "?".
            if (queryString.length() > 0) {
                path += "?" + queryString;
            }
        }

        // Null tells the callers' preWebCall to report BAD_REQUEST instead of sending a request.
        return path;
    }

    /**
     * Overload that lists one account's templates. Here the server returns a bare JSON array,
     * which fromResultArrayJson wraps before its results are handed over.
     */
    public static PMConnection searchForPassTemplates(final String accountId, PMConnectionListener<PMSearchPassTemplate[]> listener) {
        return new PMConnection<PMSearchPassTemplate[]>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/search/t/account/" + accountId,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected PMSearchPassTemplate[] convertHttpResponse(iM3HttpResponse httpResponse) {
                SearchPassTemplateResponse response = SearchPassTemplateResponse.fromResultArrayJson(httpResponse.getBody());
                return response.getResults();
            }
        };
    }

    /**
     * Loads the detail view of one template from the search API and returns only the template
     * inside the wrapper response.
     */
    public static PMConnection getPassTemplateDetails(final String passTemplateId, PMConnectionListener<PMSearchPassTemplate> listener) {
        return new PMConnection<PMSearchPassTemplate>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/search/t/template/" + passTemplateId + "/details",
                                        ContentType.JSON,
                                        getAuthHeaders(true));
            }

            @Override
            protected PMSearchPassTemplate convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetPassTemplateDetailsResponse.fromJson(httpResponse.getBody()).getPassTemplate();
            }
        };
    }

    /**
     * GET on /consumer/gift/ with the account id. The parsed wrapper is passed to the listener
     * unchanged.
     */
    public static PMConnection getGiftPassTemplate(final String accountId, PMConnectionListener<GiftPassTemplateResponse> listener) {
        return new PMConnection<GiftPassTemplateResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/consumer/gift/" + accountId,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected GiftPassTemplateResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return GiftPassTemplateResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Despite sharing the /consumer/gift/ path with getGiftPassTemplate, this POSTs a
     * CreateGiftRequest and returns the created pass.
     */
    public static PMConnection createGiftCard(final String passTemplateId, final CreateGiftRequest request, PMConnectionListener<PMConsumerPass> listener) {
        return new PMConnection<PMConsumerPass>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/consumer/gift/" + passTemplateId,
                                         request.toJson(),
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected PMConsumerPass convertHttpResponse(iM3HttpResponse httpResponse) {
                return CreateGiftResponse.fromJson(httpResponse.getBody()).getPass();
            }
        };
    }

    /**
     * Unwraps the referral info for one pass from its response wrapper.
     */
    public static PMConnection getReferralInfo(final String passId, PMConnectionListener<PMReferralInfo> listener) {
        return new PMConnection<PMReferralInfo>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/consumer/referralinfo/" + passId,
                                        ContentType.JSON,
                                        getAuthHeaders(true));
            }

            @Override
            protected PMReferralInfo convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetReferralInfoResponse.fromJson(httpResponse.getBody()).getReferralInfo();
            }
        };
    }

    /**
     * Returns only the URL string taken from the referral-link response.
     */
    public static PMConnection getReferralLink(final String passId, PMConnectionListener<String> listener) {
        return new PMConnection<String>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/consumer/referrallink/" + passId,
                                        ContentType.JSON,
                                        getAuthHeaders(true));
            }

            @Override
            protected String convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetReferralLinkResponse.fromJson(httpResponse.getBody()).getUrl();
            }
        };
    }

    /**
     * Categories are cached per agencyId for one hour. The clock used for both the freshness check
     * and the stored timestamp is captured when the connection object is created.
     */
    public static PMConnection getAccountCategories(final String agencyId, PMConnectionListener<PMAccountCategory[]> listener) {
        return new PMConnection<PMAccountCategory[]>(listener) {
            // Captured at construction. A connection created long before it runs therefore judges
            // freshness, and stamps the cache, with that older time.
            final long timestamp = new Date().getTime();

            @Override
            protected PMAccountCategory[] preWebCall() {
                GetAccountCategoriesResponse response = sGetAccountCategoryResponseCache.get(agencyId);
                // Cached at t, the entry is served while t + 3600000 > timestamp. For example,
                // cached at 1000 it is still used at 3600999 but refetched at 3601000. An empty
                // cached array is never served.
                if (response != null && response.getAccountCategories().length > 0 &&
                        (sGetAccountCategoryResponseCacheTimestamps.get(agencyId) + DateUtils.HOUR_IN_MILLIS) > timestamp) {
                    return response.getAccountCategories();
                } else {
                    return null;
                }
            }

            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/search/categories";
                if (!TextUtils.isEmpty(agencyId)) {
                    // With an agencyId the id becomes a path segment, not a query parameter as in
                    // the consumer endpoints.
                    url += "/" + agencyId;
                }
                return iM3HttpClient.get(url, ContentType.JSON, getAuthHeaders(true));
            }

            @Override
            protected PMAccountCategory[] convertHttpResponse(iM3HttpResponse httpResponse) {
                // The body is a bare JSON array. Every successful fetch overwrites both the cache
                // entry and its timestamp, even when the list is empty.
                GetAccountCategoriesResponse response = GetAccountCategoriesResponse.fromResultArrayJson(httpResponse.getBody());
                sGetAccountCategoryResponseCache.put(agencyId, response);
                sGetAccountCategoryResponseCacheTimestamps.put(agencyId, timestamp);

                return response.getAccountCategories();
            }
        };
    }

    /**
     * Fetches the menu for one account and returns the whole parsed response.
     */
    public static PMConnection getMenu(final String accountId, PMConnectionListener<GetMenuResponse> listener) {
        return new PMConnection<GetMenuResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/menu/" + accountId,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected GetMenuResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetMenuResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Reads the account's sellable inventory from the /pay/inventory endpoint.
     */
    public static PMConnection getStoreInventory(final String accountId, PMConnectionListener<StoreInventoryResponse> listener) {
        return new PMConnection<StoreInventoryResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/pay/inventory/" + accountId,
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected StoreInventoryResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return StoreInventoryResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Routes the order by account when accountId is set, otherwise by pass. The check runs inside
     * doWebCall, so it happens when the connection runs, not when it is built.
     */
    public static PMConnection placeOrder(final PlaceOrderRequest request, PMConnectionListener<OrderResponse> listener) {
        return new PMConnection<OrderResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                if (TextUtils.isEmpty(request.getAccountId()) && TextUtils.isEmpty(request.getPassId())) {
                    throw new InvalidParameterException("Request must have an account ID or pass ID set.");
                }

                // If both ids are set, accountId wins and the pass id is only sent inside the JSON
                // body.
                return iM3HttpClient.post(!TextUtils.isEmpty(request.getAccountId())
                                            ? sServer.getApiUrl() + "/pay/account/" + request.getAccountId()
                                            : sServer.getApiUrl() + "/pay/pass/" + request.getPassId(),
                                         request.toJson(),
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected OrderResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return OrderResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Fetches the payment parameters the account needs for Android Pay.
     */
    public static PMConnection getAndroidPayParams(final String accountId, PMConnectionListener<AndroidPayParamsResponse> listener) {
        return new PMConnection<AndroidPayParamsResponse>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/pay/" + accountId + "/params",
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected AndroidPayParamsResponse convertHttpResponse(iM3HttpResponse httpResponse) {
                return AndroidPayParamsResponse.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * Uses the menu endpoint with a /hours suffix and parses the body directly into
     * PMHoursOfOperation.
     */
    public static PMConnection getHours(final String accountId, PMConnectionListener<PMHoursOfOperation> listener) {
        return new PMConnection<PMHoursOfOperation>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/menu/" + accountId + "/hours",
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected PMHoursOfOperation convertHttpResponse(iM3HttpResponse httpResponse) {
                return PMHoursOfOperation.fromJson(httpResponse.getBody());
            }
        };
    }

    /**
     * agencyId is an optional unencoded query parameter, handled the same way as in getPasses.
     */
    public static PMConnection getMessages(final String agencyId, PMConnectionListener<PMConsumerMessage[]> listener) {
        return new PMConnection<PMConsumerMessage[]>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/consumer/messages";
                if (!TextUtils.isEmpty(agencyId)) {
                    url += "?agencyId=" + agencyId;
                }
                return iM3HttpClient.get(url, ContentType.JSON, getAuthHeaders(true));
            }

            @Override
            protected PMConsumerMessage[] convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetMessagesResponse.fromJson(httpResponse.getBody()).getMessages();
            }
        };
    }

    /**
     * Marks a message read with a PUT and an empty body. The numeric id is concatenated into the
     * path.
     */
    public static PMConnection readMessage(final int messageId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.put(sServer.getApiUrl() + "/consumer/messages/" + messageId + "/read",
                        "",
                        ContentType.JSON,
                        getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Issues an HTTP DELETE on the message URL. No body is sent and none is read.
     */
    public static PMConnection deleteMessage(final int messageId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.delete(sServer.getApiUrl() + "/consumer/messages/" + messageId,
                        ContentType.JSON,
                        getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Returns only the ids of favorite accounts. getFavoriteAccounts returns the full account
     * objects from the /details variant.
     */
    public static PMConnection getFavoriteAccountIds(final String agencyId, PMConnectionListener<String[]> listener) {
        return new PMConnection<String[]>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/consumer/accounts";
                if (!TextUtils.isEmpty(agencyId)) {
                    url += "?agencyId=" + agencyId;
                }
                return iM3HttpClient.get(url, ContentType.JSON, getAuthHeaders(true));
            }

            @Override
            protected String[] convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetFavoriteAccountIdsResponse.fromJson(httpResponse.getBody()).getAccountIds();
            }
        };
    }

    /**
     * The same optional agencyId rule applies, with the /details path variant.
     */
    public static PMConnection getFavoriteAccounts(final String agencyId, PMConnectionListener<PMAccount[]> listener) {
        return new PMConnection<PMAccount[]>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/consumer/accounts/details";
                if (!TextUtils.isEmpty(agencyId)) {
                    url += "?agencyId=" + agencyId;
                }
                return iM3HttpClient.get(url, ContentType.JSON, getAuthHeaders(true));
            }

            @Override
            protected PMAccount[] convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetFavoriteAccountsResponse.fromJson(httpResponse.getBody()).getAccounts();
            }
        };
    }

    /**
     * The body is a bare JSON string literal: accountId 123 is sent as "123" with the quotes.
     * Quotes inside the id are not escaped.
     */
    public static PMConnection favoriteAccount(final String accountId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/consumer/accounts",
                        "\"" + accountId + "\"",
                        ContentType.JSON,
                        getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Removes a favorite by putting its id in the path of a DELETE request.
     */
    public static PMConnection unfavoriteAccount(final String accountId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.delete(sServer.getApiUrl() + "/consumer/accounts/" + accountId,
                                          ContentType.JSON,
                                          getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Reads the logged-in consumer's profile. Without a valid token, getAuthHeaders omits the
     * user-token header.
     */
    public static PMConnection getConsumer(PMConnectionListener<PMConsumer> listener) {
        return new PMConnection<PMConsumer>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.get(sServer.getApiUrl() + "/consumer/profile",
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected PMConsumer convertHttpResponse(iM3HttpResponse httpResponse) {
                return GetConsumerResponse.fromJson(httpResponse.getBody()).getConsumer();
            }
        };
    }

    /**
     * Replaces the profile with the consumer's full JSON through a PUT. The reply body is ignored.
     */
    public static PMConnection updateConsumer(final PMConsumer consumer, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.put(sServer.getApiUrl() + "/consumer/profile",
                                         consumer.toJson(),
                                         ContentType.JSON,
                                         getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Posts an empty body to record a check-in at the account.
     */
    public static PMConnection checkIn(final String accountId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                return iM3HttpClient.post(sServer.getApiUrl() + "/consumer/checkin/" + accountId,
                                          "",
                                          ContentType.JSON,
                                          getAuthHeaders(true));
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Sends the score as a bare JSON number, so 9 becomes the body "9". Content-Type and Accept
     * are added to the signed header set.
     */
    public static PMConnection performNps(final int transactionId, final int score, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = sServer.getApiUrl() + "/consumer/nps/" + transactionId;
                HashMap<String, String> headers = getAuthHeaders(true);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");

                return iM3HttpClient.put(url, String.valueOf(score), ContentType.JSON, headers);
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Goes to the site URL rather than the API URL. It sends only a fresh X-Pass-ProcessId, with
     * no signature, device id or user token.
     */
    public static PMConnection redeemPass(final String passId, PMConnectionListener<Void> listener) {
        return new PMConnection<Void>(listener) {
            @Override
            protected iM3HttpResponse doWebCall() {
                String url = PassMarketConsumerAPI.getServer().getSiteUrl() + "/pass/redeem/" + passId;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Pass-ProcessId", UUID.randomUUID().toString());

                return iM3HttpClient.get(url, headers);
            }

            @Override
            protected Void convertHttpResponse(iM3HttpResponse httpResponse) {
                return null;
            }
        };
    }

    /**
     * Called afresh on every doWebCall, so each request gets a new timestamp, a signature over
     * that timestamp and a new random process id.
     */
    static HashMap<String, String> getAuthHeaders(boolean requiresAuthorizationToken) {
        // Generate the signature and timestamp, signature must be regenerated with the timestamp every time
        String timestamp = Long.toString(System.currentTimeMillis());
        String signature = getPayloadHash(timestamp);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Pass " + sApiKey + ":" + signature);
        headers.put("X-Pass-DeviceIdentifier", sDeviceUuid.toString());
        headers.put("X-Pass-Timestamp", timestamp);
        headers.put("X-Pass-ProcessId", UUID.randomUUID().toString());

        // The user token is added only when the endpoint asks for it and the token has not
        // expired. An expired token is simply left out, and nothing refreshes it.
        if (requiresAuthorizationToken && isAuthenticated()) {
            headers.put("X-Pass-UserAuthorizationToken", sAuthorizationToken);
        }

        // Logs every header at debug level but replaces the Authorization and user-token values
        // with "***".
        Set<String> keys = headers.keySet();
        Iterator<String> iter = keys.iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            String value = headers.get(key);
            // credentials are masked in the log
            if ("Authorization".equals(key) || "X-Pass-UserAuthorizationToken".equals(key)) {
                value = "***";
            }
            iM3Logger.debug(key + " = " + value);
        }

        return headers;
    }

    /**
     * Signs "deviceIdentifier=<uuid>&timestamp=<millis>" with the API secret key, for example
     * "deviceIdentifier=0f8f...&timestamp=1400000000000". The field order and the "&" separator
     * are part of the signed bytes, so changing either changes every signature. If signing throws,
     * the error is logged and null is returned, and the Authorization header then ends in ":null".
     */
    private static String getPayloadHash(String timestamp) {
        StringBuilder payload = new StringBuilder();
        payload.append("deviceIdentifier=" + sDeviceUuid);
        payload.append("&timestamp=" + timestamp);

        // The logged payload holds only the device UUID and timestamp. The secret enters only at
        // the HMAC step below.
        iM3Logger.debug(payload.toString());

        String hash;
        try {
            hash = getSha256Hash(sApiSecretKey, payload.toString());
        } catch (SignatureException ex) {
            hash = null;
            iM3Logger.infoThrowable(ex);
        }

        return hash;
    }

    /**
     * Computes an HMAC-SHA256 of data under key and returns it as 64 lowercase hex characters.
     * Both strings are converted with the platform default charset.
     */
    private static String getSha256Hash(String key, String data) throws java.security.SignatureException {
        String result;
        try {
            // get a hash key from the api secret key and data string
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HASH_ALGORITHM);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);

            // compute the hash
            byte[] rawHmac = mac.doFinal(data.getBytes());
            result = toHexString(rawHmac);
        } catch (NoSuchAlgorithmException ex) {
            iM3Logger.infoThrowable(ex);
            throw new java.security.SignatureException("Error building signature, no " + HASH_ALGORITHM + " algorithm in device");
        } catch (InvalidKeyException ex) {
            iM3Logger.infoThrowable(ex);
            throw new java.security.SignatureException("Error building signature, invalid key: " + HASH_ALGORITHM);
        }

        return result;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Formatter treats a negative byte as
     * unsigned, so {0x0a, -1} gives "0aff".
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        formatter.close();

        return sb.toString();
    }

    /**
     * Each constant pairs an API base URL with a website base URL. redeemPass is the only call
     * here that uses the website URL.
     */
    public enum Server {
        PRODUCTION("https://api.vendor-host.example/api", "https://www.vendor-host.example"),
        STAGE("https://stageapi.vendor-host.example/api", "https://stage.vendor-host.example"),
        DEVELOPMENT("http://dev-server.example/service/api", "http://dev-server.example/site");

        private final String mApiUrl;
        private final String mSiteUrl;

        Server(String apiUrl, String passMarketSiteUrl) {
            mApiUrl = apiUrl;
            mSiteUrl = passMarketSiteUrl;
        }

        public String getApiUrl() {
            return System.getProperty("passconnect.server.url") != null ? System.getProperty("passconnect.server.url") + "/api" : mApiUrl;
        }

        public String getSiteUrl() {
            // Uses the property value as is, with no "/api" suffix, and falls back to the
            // constant's own site URL.
            return System.getProperty("passconnect.server.url", mSiteUrl);
        }
    }
}
