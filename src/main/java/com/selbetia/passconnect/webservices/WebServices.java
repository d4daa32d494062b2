package com.selbetia.passconnect.webservices;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.utils.NetHelper;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServices {
	/**
	 * Chosen once, when the class loads, from the server setting. Individual calls use the
	 * request's own base URL instead.
	 */
	public static String baseUrl;
	
	static {
		if(PassMarketConsumerAPI.getServer()!=PassMarketConsumerAPI.Server.PRODUCTION)
			baseUrl="https://stagedevices.walletsync.example/api/androidmobileapp/";
		else
			baseUrl="https://devices.walletsync.example/api/androidmobileapp/";
		if(System.getProperty("passconnect.server.url")!=null)
			baseUrl=System.getProperty("passconnect.server.url")+"/api/androidmobileapp/";
	}
	
	/**
	 * /v1/devices/<deviceLibraryIdentifier>/registrations/<passTypeIdentifier>/<serialNumber>
	 * <authenticationToken> is the authorization token for this particular pass.
	 *
	 * Payload: { "pushToken" : <push token, byte string> }
	 *
	 * @param req   - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing the response status, null on error.
	 */
	public static WebServiceResponse registerPass(WebServiceRequest req) {
		try {
			// Every path segment comes straight from the request with no encoding. A null value
			// becomes the text "null" in the URL.
			String url = req.getBaseUrl() + "/v1/devices/" + req.getDeviceId() + "/registrations/" + req.getPassTypeIdentifier() + "/" + req.getSerialNumber();
			String jsonRequest = req.buildPushTokenJson();

			HttpResponse response = NetHelper.post(req.getAuthToken(), url, jsonRequest);
			// Any status, including errors, is returned to the caller. Only exceptions produce
			// null, and callers treat null as a connection error.
			int status = response.getStatusLine().getStatusCode();

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);
			wr.setPassTypeIdentifier(req.getPassTypeIdentifier());
			wr.setSerialNumber(req.getSerialNumber());

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	/**
	 * /v1/devices/<deviceLibraryIdentifier>/registrations/<passTypeIdentifier>/all/<all-pass-notifications-tag>
	 * <authenticationToken> is the authorization token for this particular pass.
	 *
	 * Payload: { "pushToken" : <push token, byte string> }
	 *
	 * @param req - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing the response status, null on error.
	 */
	public static WebServiceResponse unregisterAllPasses(WebServiceRequest req) {
		try {
			String url = req.getBaseUrl() + "/v1/devices/" + req.getDeviceId() + "/registrations/" + req.getPassTypeIdentifier() + "/all/" + req.getUpdateTag();
			String jsonRequest = req.buildPushTokenJson();

			// Uses the request's update tag as the last path segment. The pass fields are not
			// copied into the response.
			HttpResponse response = NetHelper.postRequest(req.getAuthToken(), url, jsonRequest, true);
			int status = response.getStatusLine().getStatusCode();

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);
			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	/**
	 * GET /v1/devices/<deviceLibraryIdentifier>/registrations/<passTypeIdentifier>[?passesUpdatedSince=<tag>]
	 * <passesUpdatedSince> is an optional query parameter for fetching a subset of the registered passes.
	 * <tag> is an opaque value returned by this request that you store and provide when making the next request.
	 *
	 * @param req   - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing response code, last update tag and serial numbers, null on error.
	 */
	public static WebServiceResponse fetchPasses(WebServiceRequest req) {
		try {
			String request = req.getBaseUrl() + "/v1/devices/" + req.getDeviceId() + "/registrations/" + req.getPassTypeIdentifier();
			String lastUpdate = req.getPassesUpdatedSince();
			// The query parameter is added only when the tag is non-empty; otherwise all
			// registered passes are requested.
			if (lastUpdate != null && lastUpdate.length() > 0) {
				request += "?passesUpdatedSince=" + req.getPassesUpdatedSince();
			}

			HttpResponse response = NetHelper.get(req.getAuthToken(), null, request);
			int status = response.getStatusLine().getStatusCode();
			// The body is parsed before the status is checked. A 204 or error reply without a JSON
			// body throws and returns null, so callers never see that status.
			String body = NetHelper.readBody(response);
			JSONObject jsonResp = new JSONObject(body);

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);
			// get() throws when "lastUpdated" is missing, which also makes the whole call return
			// null.
			wr.setLastUpdated(jsonResp.get("lastUpdated").toString());

			JSONArray serialArray = jsonResp.getJSONArray("serialNumbers");
			ArrayList<String> serialList = new ArrayList<String>();
			for (int i = 0; i < serialArray.length(); i++) {
				serialList.add(serialArray.getString(i));
			}
			wr.setSerialNumbers(serialList);

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	/**
	 * GET /v1/passes/<passTypeIdentifier>/<serialNumber>
	 * <p/>
	 * If it's been modified since the last, returns:
	 * HTTP statusCode 200
	 *
	 * @param req - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing the response status, null on error.
	 */
	public static WebServiceResponse fetchLatestPass(WebServiceRequest req) {
		try {
			String request = req.getBaseUrl() + "/v1/passes/" + req.getPassTypeIdentifier() + "/" + req.getSerialNumber();
			// The pass identifiers are set before the request, so the response names the pass even
			// for 304 or 401.
			WebServiceResponse wr = new WebServiceResponse();
			wr.setPassTypeIdentifier(req.getPassTypeIdentifier());
			wr.setSerialNumber(req.getSerialNumber());

			// The stored Last-Modified value is passed along so the server can answer 304 Not
			// Modified.
			HttpResponse response = NetHelper.get(req.getAuthToken(), req.getLastModified(), request);
			int status = response.getStatusLine().getStatusCode();
			wr.setStatusCode(status);

			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				// import the pass
				Pass pass = Pass.importPass(MainApp.getInstance(), is);
				// The stream is not closed if importPass throws.
				is.close();

				// A pass that fails to import or verify is not installed, yet the status stays
				// 200. Callers still report success.
				boolean valid = pass != null && pass.verifySignature(MainApp.getInstance());
				if (valid) {
					pass.install(MainApp.getInstance());

					// If there are several Last-Modified headers, the last one is the value kept.
					for (Header h : response.getHeaders("Last-Modified")) {
						iM3Logger.debug("Saving last-modified: " + h.getValue().toString());
						pass.setLastUpdated(h.getValue().toString());
					}
				}
			}

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	/**
	 * /v1/devices/<deviceLibraryIdentifier>/registrations/<passTypeIdentifier>/<serialNumber>
	 * Remove a registration.
	 * <authenticationToken> is the authorization token for this particular pass.
	 *
	 * @param req - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing the response status, null on error.
	 */
	public static WebServiceResponse unregisterPass(WebServiceRequest req) {
		try {
			String url = req.getBaseUrl() + "/v1/devices/" + req.getDeviceId() + "/registrations/" + req.getPassTypeIdentifier() + "/" + req.getSerialNumber();
			HttpResponse response = NetHelper.delete(req.getAuthToken(), url);
			int status = response.getStatusLine().getStatusCode();

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);
			wr.setPassTypeIdentifier(req.getPassTypeIdentifier());
			wr.setSerialNumber(req.getSerialNumber());

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	public static WebServiceResponse unregisterAllPassesWithoutPayload(WebServiceRequest req) {
		try {
			String url = req.getBaseUrl() + "/v1/devices/" + req.getDeviceId() + "/registrations/" + req.getPassTypeIdentifier() + "/all/" + req.getUpdateTag();

			// Same URL as unregisterAllPasses, but sent as DELETE without the push token body.
			HttpResponse response = NetHelper.deleteRequest(req.getAuthToken(), url, true);
			int status = response.getStatusLine().getStatusCode();

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}

	/**
	 * /v1/log
	 * Payload:
	 * {
	 * "logs": [ <logged_string1>, <logged_string2>, ... ]
	 * }
	 * Where:
	 * <logged_stringN> is the Nth logged message
	 *
	 * @param req - Request containing info about the pass and server communication
	 * @return WebServiceResponse object containing the response status, null on error.
	 */
	public static WebServiceResponse sendLogs(WebServiceRequest req) {
		try {
			String url = req.getBaseUrl() + "/v1/log";
			// Throws when the request holds no logs, so the call returns null and nothing is sent.
			String logs = req.buildLogsJson();

			HttpResponse response = NetHelper.post(req.getAuthToken(), url, logs);
			int status = response.getStatusLine().getStatusCode();

			WebServiceResponse wr = new WebServiceResponse();
			wr.setStatusCode(status);

			return wr;
		} catch (Exception ex) {
			iM3Logger.infoThrowable(ex);
			return null;
		}
	}
}
