/*
 * Acts as a second client of the replacement server. It signs up and logs in a consumer of its own
 * over the HTTP API, creates passes from templates, and downloads and installs them into the app
 * as the wallet would. It also reads push registrations straight out of the server's store. call
 * signs every /api/ request except /api/androidmobileapp/ ones with an HMAC over the device id and
 * timestamp, and adds the user token once newPass has logged in. The device id and token live on
 * the instance, so one WalletServer is one consumer on one device.
 */
package com.selbetia.passconnect.stubserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Test helper: passes of a consumer of its own on the tests' replacement server, made over its API. */
public class WalletServer {
	public static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";
	public static final String LOYALTY = "5f3c0e2a-1000-4000-8000-000000000101";
	public final ReplacementServer server;
	/**
	 * A random device id per instance, sent and signed with every API request.
	 */
	private final String device = UUID.randomUUID().toString();
	private String token;

	public WalletServer() {
		this(com.selbetia.passconnect.ServerTestSupport.server());
	}

	public WalletServer(ReplacementServer server) {
		this.server = server;
	}

	/** Registers and logs in a consumer (once) and creates a pass of the template; returns its PassId. */
	public String newPass(String templateId) throws Exception {
		// The consumer is registered only on the first call; later calls reuse the saved token.
		if (token == null) {
			// The phone is 555 followed by seven digits, from 1000000 up to 9999998, since the
			// random factor stays below 8999999.
			String phone = "555" + (1000000 + (int) (Math.random() * 8999999));
			call("POST", "/api/login/consumer/register?inAppVerification=true", "{\"PrimaryPhone\":\"" + phone + "\"}");
			// The verification code is read from the server object instead of being delivered to
			// the phone.
			call("POST", "/api/login/consumer/verify/" + phone, "{\"Code\":\"" + server.getVerificationCode(phone) + "\",\"Password\":\"pw\"}");
			String login = call("POST", "/api/login/consumer", "{\"PrimaryPhone\":\"" + phone + "\",\"Password\":\"pw\"}");
			token = field(login, "AuthorizationToken");
		}
		// The template id goes in the path, and the response's PassId names the new pass.
		return field(call("POST", "/api/consumer/pass/" + templateId, null), "PassId");
	}

	/** A pass installed as the wallet installs one it opened (signature checked). */
	public com.selbetia.passconnect.models.Pass install(android.content.Context context, String passId) throws Exception {
		com.selbetia.passconnect.models.Pass pass;
		try (InputStream in = new URL(downloadUrl(passId)).openStream()) {
			pass = com.selbetia.passconnect.models.Pass.importPass(context, in);
		}
		// A failed signature check or a failed install throws, so a returned pass has been
		// verified and installed.
		if (!pass.verifySignature(context) || !pass.install(context)) throw new IllegalStateException("not installed");
		return pass;
	}

	/** The push token the wallet web service holds for a device's registration of all passes of a tag. */
	public String pushRegistration(String device, String passTypeId, String tag) throws Exception {
		// The server's store is a private field reached by reflection; registrations are keyed
		// device/passTypeId/all/tag.
		java.lang.reflect.Field f = ReplacementServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return ((ServerStore) f.get(server)).devices.get(device + "/" + passTypeId + "/all/" + tag);
	}

	public String downloadUrl(String passId) {
		return server.getUrl() + "/pass/download/" + passId + "/pass.pkpass";
	}

	public String call(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setRequestMethod(method);
		// Only API paths are signed; the android mobile app paths and pass downloads go out
		// without these headers.
		if (path.startsWith("/api/") && !path.startsWith("/api/androidmobileapp/")) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ReplacementServer.API_SECRET.getBytes(), "HmacSHA256"));
			StringBuilder sig = new StringBuilder();
			// Each MAC byte becomes two lowercase hex digits, so a SHA-256 signature is 64
			// characters.
			for (byte b : mac.doFinal(("deviceIdentifier=" + device + "&timestamp=" + timestamp).getBytes())) sig.append(String.format("%02x", b));
			c.setRequestProperty("Authorization", "Pass " + ReplacementServer.API_KEY + ":" + sig);
			c.setRequestProperty("X-Pass-DeviceIdentifier", device);
			c.setRequestProperty("X-Pass-Timestamp", timestamp);
			if (token != null) c.setRequestProperty("X-Pass-UserAuthorizationToken", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// Statuses of 400 and above are read from the error stream, so the caller gets the error
		// body instead of an IOException.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String field(String json, String name) {
		// Throws if the reply is not a JSON object or has no such field.
		return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
	}
}
