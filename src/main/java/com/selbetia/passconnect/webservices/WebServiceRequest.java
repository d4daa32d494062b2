/*
 * Carries the inputs for one web-service call: device and pass identifiers, auth token, base URL,
 * update tags, logs, a notification flag and a retry count. It also turns the push token or the
 * log list into JSON request bodies. Callers fill it through setters and pass it to a WebServices
 * method, which reads the getters to build URLs and payloads. WebServiceThread also reads the
 * notification flag and the retry count after a latest-pass fetch.
 */
package com.selbetia.passconnect.webservices;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRequest {
	private String deviceId;
	private String pushToken;
	private String passTypeIdentifier;
	private String serialNumber;
	private String authToken;
	private String baseUrl;
	private String passesUpdatedSince;
	private String updateTag;
	private List<String> logs;
	private String lastModified;
	/**
	 * Defaults to true. WebServiceThread shows a notification for a new message when the pass has
	 * notifications on or when this flag is false.
	 */
	private boolean notificationsEnabled = true;
	/**
	 * Zero by default, which makes WebServiceThread schedule no retry after a failed latest-pass
	 * fetch; only a value above zero leads to an alarm.
	 */
	private int retryCount = 0;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String id) {
		this.deviceId = id;
	}

	public void setPushToken(String token) {
		this.pushToken = token;
	}

	public String getPassTypeIdentifier() {
		return passTypeIdentifier;
	}

	public void setPassTypeIdentifier(String s) {
		this.passTypeIdentifier = s;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String s) {
		this.serialNumber = s;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String s) {
		this.authToken = s;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String url) {
		// For URLs containing either of two host names, every occurrence of the api/ios segment is
		// rewritten to api/android before storing. Other URLs are stored unchanged, and a null URL
		// throws on the contains call.
		if (url.contains("cardlink.example") || url.contains("walletsync.example")) {
			url = url.replace("api/ios", "api/android");
		}

		this.baseUrl = url;
	}

	public String getPassesUpdatedSince() {
		return passesUpdatedSince;
	}

	public String getUpdateTag() {
		return updateTag;
	}

	public void setUpdateTag(String s) {
		this.updateTag = s;
	}

	public List<String> getLogs() {
		return logs;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getLastModified() {
		return lastModified;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean notifications) {
		this.notificationsEnabled = notifications;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int tries) {
		this.retryCount = tries;
	}

	public String buildPushTokenJson() throws JSONException {
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("pushToken", pushToken);
		return jsonRequest.toString();
	}

	public String buildLogsJson() throws JSONException {
		// Wraps the stored log list as the "logs" array of the body, which is the payload shape
		// sendLogs posts to /v1/log.
		JSONArray jsonLogs = new JSONArray(getLogs());
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("logs", jsonLogs);
		return jsonRequest.toString();
	}
}
