package com.selbetia.passconnect.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Drives the replacement server over HTTP with the headers PassMarketConsumerAPI.getAuthHeaders sends. */
public class ReplacementServerTest {
	static final String LOYALTY = "5f3c0e2a-1000-4000-8000-000000000101";
	static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";
	static final String GIFT = "5f3c0e2a-1000-4000-8000-000000000104";
	static final String DOWNTOWN = "e2b7a0c4-1d2f-4a3b-8c5d-000000000011";

	ReplacementServer server;
	final String device = UUID.randomUUID().toString();
	int status;
	byte[] raw;

	@Before
	public void setUp() throws Exception {
		server = new ReplacementServer();
		server.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	String call(String method, String path, String body, String token, String secret) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		if (path.startsWith("/api/")) {
			String timestamp = Long.toString(System.currentTimeMillis());
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA256"));
			StringBuilder sig = new StringBuilder();
			for (byte b : mac.doFinal(("deviceIdentifier=" + device + "&timestamp=" + timestamp).getBytes())) sig.append(String.format("%02x", b));
			c.setRequestProperty("Authorization", "Pass " + ReplacementServer.API_KEY + ":" + sig);
			c.setRequestProperty("X-Pass-DeviceIdentifier", device);
			c.setRequestProperty("X-Pass-Timestamp", timestamp);
			c.setRequestProperty("X-Pass-ProcessId", UUID.randomUUID().toString());
			if (token != null) c.setRequestProperty("X-Pass-UserAuthorizationToken", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = c.getResponseCode();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			raw = in.readAllBytes();
		}
		return new String(raw, StandardCharsets.UTF_8);
	}

	String call(String method, String path, String body, String token) throws Exception {
		return call(method, path, body, token, ReplacementServer.API_SECRET);
	}

	JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	String registerAndLogIn(String phone, String password) throws Exception {
		call("POST", "/api/login/consumer/register?inAppVerification=true", "{\"PrimaryPhone\":\"" + phone + "\"}", null);
		assertEquals(200, status);
		String code = server.getVerificationCode(phone);
		assertTrue(code.matches("\\d{6}"));
		call("POST", "/api/login/consumer/verify/" + phone, "{\"Code\":\"" + code + "\",\"Password\":\"" + password + "\"}", null);
		assertEquals(200, status);
		JsonObject login = json(call("POST", "/api/login/consumer", "{\"PrimaryPhone\":\"" + phone + "\",\"Password\":\"" + password + "\"}", null));
		assertEquals(200, status);
		assertEquals(24, login.get("AuthorizationTokenExpirationDateTime").getAsString().length());
		return login.get("AuthorizationToken").getAsString();
	}

	@Test
	public void registerVerifyLogInSearchCreatePassAndOrder() throws Exception {
		String token = registerAndLogIn("5551230001", "secret1");

		JsonObject found = json(call("GET", "/api/search/a/pc/smoothie/39.790000/-89.640000?agencyId=a9e3c1d0-5f00-4c1e-9a70-000000000001"
				+ "&orderingEnabled=1&page=1&pageSize=20&radius=5", null, token));
		assertEquals(1, found.get("TotalResultCount").getAsInt());
		JsonObject account = found.getAsJsonArray("Results").get(0).getAsJsonObject();
		assertEquals(DOWNTOWN, account.get("AccountId").getAsString());
		assertEquals(4, account.getAsJsonArray("Templates").size());

		JsonObject pass = json(call("POST", "/api/consumer/pass/" + LOYALTY, null, token));
		assertEquals(201, status);
		assertEquals(100005, pass.get("PassTemplateTypeId").getAsInt());
		assertEquals(100000, pass.get("PassStatusTypeId").getAsInt());

		String order = "{\"AccountId\":\"" + DOWNTOWN + "\",\"Token\":\"tok\",\"LineItems\":["
				+ "{\"Name\":\"Strawberry Banana\",\"UnitAmount\":4.99,\"Quantity\":2,\"Comments\":\"inv-101\",\"Modifiers\":[{\"Comments\":\"mod-201\"}]},"
				+ "{\"Name\":\"Bottled Water\",\"UnitAmount\":1.5,\"Quantity\":1,\"Comments\":\"inv-103\"}],"
				+ "\"PickupDateTime\":\"2026-12-18T11:20:00.7Z\",\"ConsumerInfo\":[]}";
		JsonObject receipt = json(call("POST", "/api/pay/account/" + DOWNTOWN, order, token));
		assertEquals(200, status);
		// 2 x (4.99 + 0.75) + 1.50 = 12.98; taxable 11.48 x 6.25% = 0.72, x 2% = 0.23
		assertEquals("13.93", receipt.get("Amount").getAsBigDecimal().toPlainString());
		assertTrue(receipt.get("Success").getAsBoolean());

		JsonObject details = json(call("GET", "/api/consumer/pass/" + pass.get("PassId").getAsString() + "/details", null, token));
		assertEquals(13, details.getAsJsonObject("Pass").get("CurrentCount").getAsInt());
		JsonArray messages = JsonParser.parseString(call("GET", "/api/consumer/messages", null, token)).getAsJsonArray();
		JsonObject nps = messages.get(messages.size() - 1).getAsJsonObject();
		assertEquals(receipt.get("TransactionIdentifier").getAsInt(), nps.get("RelevantPassTransactionId").getAsInt());
		call("PUT", "/api/consumer/nps/" + receipt.get("TransactionIdentifier").getAsInt(), "11", token);
		assertEquals(400, status);
	}

	@Test
	public void refusesUnverifiedUserWrongPasswordExpiredTokenAndBadSignature() throws Exception {
		call("POST", "/api/login/consumer/register?inAppVerification=true", "{\"EmailAddress\":\"a@example.com\"}", null);
		JsonObject error = json(call("POST", "/api/login/consumer", "{\"EmailAddress\":\"a@example.com\",\"Password\":\"x\"}", null));
		assertEquals(403, status);
		assertEquals(100006, error.get("ErrorCode").getAsInt());
		assertNotNull(error.get("Message").getAsString());

		registerAndLogIn("5551230002", "right");
		error = json(call("POST", "/api/login/consumer", "{\"PrimaryPhone\":\"5551230002\",\"Password\":\"wrong\"}", null));
		assertEquals(401, status);
		assertEquals(100007, error.get("ErrorCode").getAsInt());

		server.setTokenLifetimeMillis(-1);
		String expired = json(call("POST", "/api/login/consumer", "{\"PrimaryPhone\":\"5551230002\",\"Password\":\"right\"}", null))
				.get("AuthorizationToken").getAsString();
		call("GET", "/api/consumer/passes", null, expired);
		assertEquals(401, status);
		call("GET", "/api/consumer/passes", null, null);
		assertEquals(401, status);

		error = json(call("GET", "/api/alive", null, null, "other-secret"));
		assertEquals(401, status);
		assertEquals(100002, error.get("ErrorCode").getAsInt());
	}

	@Test
	public void giftCardsCarryTheirBalanceAndPayOrders() throws Exception {
		String token = registerAndLogIn("5551230003", "pw");
		call("POST", "/api/consumer/gift/" + GIFT, "{\"IsIssuance\":false,\"CardNumber\":\"6006491234567890\",\"CVV\":\"999\"}", token);
		assertEquals(400, status);
		JsonObject card = json(call("POST", "/api/consumer/gift/" + GIFT, "{\"IsIssuance\":false,\"CardNumber\":\"6006491234567890\",\"CVV\":\"123\"}", token));
		assertEquals(201, status);
		String passId = card.get("PassId").getAsString();

		String order = "{\"AccountId\":\"" + DOWNTOWN + "\",\"LineItems\":[{\"Quantity\":1,\"Comments\":\"inv-103\"}],"
				+ "\"GiftCards\":[{\"CardNumber\":\"6006491234567890\",\"CVV\":\"123\"}]}";
		call("POST", "/api/pay/account/" + DOWNTOWN, order, token);
		assertEquals(200, status);
		JsonObject details = json(call("GET", "/api/consumer/pass/" + passId + "/details", null, token));
		assertEquals("23.50", details.getAsJsonObject("AdditionalDetails").get("AccountBalance").getAsBigDecimal().toPlainString());
	}

	@Test
	public void servesPassesSignedForTheBundledCertificateAndRedeemsOnce() throws Exception {
		String token = registerAndLogIn("5551230004", "pw");
		String passId = json(call("POST", "/api/consumer/pass/" + COUPON, null, token)).get("PassId").getAsString();

		call("GET", "/pass/download/" + passId + "/pass.pkpass", null, null);
		assertEquals(200, status);
		Map<String, byte[]> files = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(raw))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) files.put(e.getName(), zip.readAllBytes());
		}
		JsonObject passJson = json(new String(files.get("pass.json"), StandardCharsets.UTF_8));
		assertEquals(passId, passJson.get("serialNumber").getAsString());

		// the steps of the app's pass check: signer subject, chain to the asset certificate, signature
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(files.get("manifest.json")), files.get("signature"));
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertEquals(passJson.get("passTypeIdentifier").getAsString(), IETFUtils.valueToString(cert.getSubject().getRDNs(BCStyle.UID)[0].getFirst().getValue()));
		assertEquals(passJson.get("teamIdentifier").getAsString(), IETFUtils.valueToString(cert.getSubject().getRDNs(BCStyle.OU)[0].getFirst().getValue()));
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		X509Certificate anchor;
		try (InputStream in = new FileInputStream("src/main/assets/certs/wwdr_intermediate_cert.cer")) {
			anchor = (X509Certificate) factory.generateCertificate(in);
		}
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(anchor, null)));
		params.setRevocationEnabled(false);
		CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(
				Collections.singletonList(new JcaX509CertificateConverter().setProvider("SC").getCertificate(cert))), params);
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC").build(cert)));

		call("GET", "/pass/redeem/" + passId, null, null);
		assertEquals(200, status);
		call("GET", "/pass/redeem/" + passId, null, null);
		assertEquals(302, status);
	}
}
