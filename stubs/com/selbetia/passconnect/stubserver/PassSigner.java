// Replacement API server: builds the .pkpass files it serves and signs them (PKCS#7 detached signature of
// manifest.json) with a pass certificate issued by its own CA (ca.pem; the app's assets/certs/wwdr_intermediate_cert.cer).
package com.selbetia.passconnect.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.CollectionStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PassSigner {
	static final String PASS_TYPE_ID = "pass.com.smoothiefactory.passconnect";
	static final String TEAM_ID = "PCREPLACE1";

	private final PrivateKey passKey;
	private final X509CertificateHolder passCert;

	PassSigner(Path caPem) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		String pem = new String(Files.readAllBytes(caPem), StandardCharsets.US_ASCII);
		String key = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
		PrivateKey caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
		X509Certificate caCert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.substring(pem.indexOf("-----BEGIN CERTIFICATE-----")).getBytes(StandardCharsets.US_ASCII)));

		// The pass certificate names the pass type (UID) and team (OU), as the app's check reads them.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
				.addRDN(BCStyle.UID, PASS_TYPE_ID).addRDN(BCStyle.CN, "Pass Type ID: " + PASS_TYPE_ID)
				.addRDN(BCStyle.OU, TEAM_ID).addRDN(BCStyle.O, "PassConnect replacement server").addRDN(BCStyle.C, "US");
		long now = System.currentTimeMillis();
		passCert = new JcaX509v3CertificateBuilder(new JcaX509CertificateHolder(caCert).getSubject(), BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 365L * 86400000L), subject.build(), pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SC").build(caKey));
		passKey = pair.getPrivate();
	}

	/** pass.json of a consumer pass: a store card (coupon for coupons), its fields by kind, its barcode. */
	static JsonObject passJson(JsonObject pass, JsonObject account, String webServiceUrl) {
		JsonObject o = new JsonObject();
		o.addProperty("formatVersion", 1);
		o.addProperty("passTypeIdentifier", PASS_TYPE_ID);
		o.addProperty("teamIdentifier", TEAM_ID);
		o.add("serialNumber", pass.get("PassId"));
		o.add("organizationName", pass.get("AccountName"));
		o.add("description", pass.get("Description"));
		o.add("logoText", pass.get("AccountName"));
		o.addProperty("backgroundColor", "rgb(255,140,0)");
		o.addProperty("foregroundColor", "rgb(255,255,255)");
		o.addProperty("labelColor", "rgb(255,255,255)");
		o.add("authenticationToken", pass.get("AuthenticationToken"));
		o.addProperty("webServiceURL", webServiceUrl);
		JsonObject barcode = new JsonObject();
		barcode.addProperty("format", "PKBarcodeFormatQR");
		barcode.add("message", pass.get("ExternalIdentifier"));
		barcode.addProperty("messageEncoding", "iso-8859-1");
		barcode.add("altText", pass.get("ExternalIdentifier"));
		o.add("barcode", barcode);
		// The template's relevant locations and texts; the merchant's position when it has none.
		JsonArray locations = new JsonArray();
		for (JsonElement e : account.getAsJsonArray("RelevantLocations")) {
			JsonObject r = e.getAsJsonObject();
			if (!r.get("PassTemplateId").equals(pass.get("PassTemplateId"))) continue;
			JsonObject location = new JsonObject();
			location.add("latitude", r.get("Latitude"));
			location.add("longitude", r.get("Longitude"));
			location.add("altitude", r.get("Altitude"));
			location.add("relevantText", r.get("RelevantText"));
			locations.add(location);
		}
		if (locations.size() == 0) {
			JsonObject location = new JsonObject();
			location.add("latitude", account.get("Latitude"));
			location.add("longitude", account.get("Longitude"));
			locations.add(location);
		}
		o.add("locations", locations);
		String[] groups = {"headerFields", "primaryFields", "secondaryFields", "auxiliaryFields", "backFields", "primaryFields"};
		JsonObject style = new JsonObject();
		for (String g : groups) style.add(g, new JsonArray());
		for (JsonElement e : pass.getAsJsonArray("Fields")) {
			JsonObject f = e.getAsJsonObject();
			JsonObject pf = new JsonObject();
			pf.add("key", f.get("Key"));
			pf.add("label", f.get("Label"));
			pf.add("value", f.get("Value"));
			style.getAsJsonArray(groups[f.get("PassFieldTemplateTypeId").getAsInt() - 100000]).add(pf);
		}
		o.add(pass.get("PassTemplateTypeId").getAsInt() == ServerStore.COUPON ? "coupon" : "storeCard", style);
		return o;
	}

	/** A zip of pass.json, manifest.json (SHA-1 of each file) and signature. */
	byte[] pkpass(JsonObject passJson) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("pass.json", passJson.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject manifest = new JsonObject();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(f.getValue())) hex.append(String.format("%02x", b));
			manifest.addProperty(f.getKey(), hex.toString());
		}
		byte[] manifestBytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
		files.put("manifest.json", manifestBytes);
		files.put("signature", sign(manifestBytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(f.getKey()));
				zip.write(f.getValue());
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	byte[] sign(byte[] data) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("SC").build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SC").build(passKey), passCert));
		generator.addCertificates(new CollectionStore<>(Collections.singletonList(passCert)));
		return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
	}
}
