// Replacement API server (stand-in for the app's unreachable service): its in-memory store, seeded from seed.json.
package com.selbetia.passconnect.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Holds the server's whole state in memory: the constructor reads the seed JSON once and indexes
 * its agencies, accounts and templates by id, recording each template's owning account so template
 * lookups can reach the account and agency. Consumers, sessions, passes, messages, orders and
 * device tokens start empty and live only in these maps. createPass builds a pass's JSON from its
 * template, account and agency, and then registers it. setBalance and addLoyalty update that JSON
 * and stamp RevisionDateTime through touch. passDetails, accountJson and templateJson return
 * copies shaped as the client reads them.
 */
final class ServerStore {
	static final int LOYALTY = 100005, COUPON = 100003, REWARD = 100007, GIFT = 100008;
	static final int STATUS_NONE = 100000, STATUS_REDEEMED = 100001;
	static final int POINTS = 100001, STORED_VALUE = 100004;
	static final int BALANCE_FIELD = 100005, SECONDARY_FIELD = 100002;

	static final class Consumer {
		String id = UUID.randomUUID().toString(), phone, email, passwordHash, code, externalToken;
		boolean verified;
		JsonArray info = new JsonArray();
		final Set<String> favorites = new LinkedHashSet<>();
		final List<String[]> checkIns = new ArrayList<>();
	}

	static final class Pass {
		JsonObject json;
		String consumerId, agencyId, cvv;
		BigDecimal balance;
		int referralJoins, referralTransactions;
		final String referralCode = Long.toString(Math.abs(new SecureRandom().nextLong()), 36);
	}

	static final class Message {
		JsonObject json;
		String consumerId, agencyId;
	}

	final JsonObject seed;
	final Map<String, JsonObject> agencies = new LinkedHashMap<>();
	final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	final Map<String, JsonObject> templates = new LinkedHashMap<>();
	final Map<String, String> templateAccount = new HashMap<>();
	final List<Consumer> consumers = new ArrayList<>();
	final Map<String, Object[]> sessions = new HashMap<>();          // token -> {consumer, expiry Date}
	final Map<String, Pass> passes = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	final Map<Integer, JsonObject> orders = new LinkedHashMap<>();   // transaction id -> order record
	final Map<String, String> devices = new HashMap<>();             // device/passType/tag -> push token
	final SecureRandom random = new SecureRandom();
	int nextMessageId = 1, nextTransactionId = 1000;

	ServerStore(Path seedFile) throws java.io.IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement a : seed.getAsJsonArray("Agencies")) {
			agencies.put(str(a.getAsJsonObject(), "AgencyId"), a.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("Accounts")) {
			JsonObject account = e.getAsJsonObject();
			accounts.put(str(account, "AccountId"), account);
			for (JsonElement t : account.getAsJsonArray("Templates")) {
				templates.put(str(t.getAsJsonObject(), "PassTemplateId"), t.getAsJsonObject());
				templateAccount.put(str(t.getAsJsonObject(), "PassTemplateId"), str(account, "AccountId"));
			}
		}
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static boolean bool(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
	}

	static BigDecimal dec(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal() : null;
	}

	/** Copies only the named keys, in that order. */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) r.add(k, o.get(k).deepCopy());
		}
		return r;
	}

	/** Dates as the client reads them: 24 characters, UTC. */
	static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/** Dates as the client writes them. */
	static Date parseDate(String s) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(s);
	}

	static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	String token() {
		return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
	}

	// ---- consumers ----

	Consumer findConsumer(String username) {
		if (username == null) return null;
		for (Consumer c : consumers) {
			if (username.equals(c.phone) || username.equalsIgnoreCase(c.email == null ? "" : c.email)) return c;
		}
		return null;
	}

	Consumer consumerById(String id) {
		for (Consumer c : consumers) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	JsonObject consumerJson(Consumer c) {
		JsonObject o = new JsonObject();
		o.addProperty("ConsumerId", c.id);
		if (c.email != null) o.addProperty("EmailAddress", c.email);
		if (c.phone != null) o.addProperty("PrimaryPhone", c.phone);
		o.add("Info", c.info.deepCopy());
		return o;
	}

	/** Issues a new 6-digit code and prints it, as the text message or e-mail would bring it. */
	void sendCode(Consumer c, String why) {
		c.code = digits(6);
		System.out.println("[replacement server] " + why + " code for " + (c.phone != null ? c.phone : c.email) + ": " + c.code);
	}

	// ---- accounts and templates as the client reads them ----

	JsonObject templateJson(JsonObject t, boolean withAccount) {
		JsonObject o = pick(t, "PassTemplateId", "ParentPassTemplateId", "Description", "PassTemplateTypeId", "StripImageUrl",
				"ExpirationDateTime", "FieldTemplates");
		if (!o.has("FieldTemplates")) o.add("FieldTemplates", new JsonArray());
		if (withAccount) o.add("Account", accountJson(accounts.get(templateAccount.get(str(t, "PassTemplateId"))), false));
		return o;
	}

	JsonObject accountJson(JsonObject a, boolean withTemplates) {
		JsonObject o = pick(a, "AccountId", "AccountName", "AddressLine1", "AddressLine2", "City", "State", "PostalCode", "Country",
				"Phone", "Website", "BrandImageUrl", "DefaultBeaconMessage", "Latitude", "Longitude", "Categories", "OrderingEnabled",
				"MenuEnabled", "OpenHoursEnabled", "RelevantLocations");
		JsonArray ts = new JsonArray();
		if (withTemplates) {
			for (JsonElement t : a.getAsJsonArray("Templates")) ts.add(templateJson(t.getAsJsonObject(), false));
		}
		o.add("Templates", ts);
		if (!o.has("RelevantLocations")) o.add("RelevantLocations", new JsonArray());
		if (!o.has("Categories")) o.add("Categories", new JsonArray());
		return o;
	}

	String categoryName(int id) {
		for (JsonElement c : seed.getAsJsonArray("Categories")) {
			if (c.getAsJsonObject().get("AccountCategoryTypeId").getAsInt() == id) return str(c.getAsJsonObject(), "Name");
		}
		return null;
	}

	/** Keyword matches the account name or city, a template description, or a category name or id. */
	boolean matches(JsonObject account, JsonObject template, String keyword) {
		if (keyword == null || keyword.isEmpty()) return true;
		String k = keyword.toLowerCase(Locale.US);
		List<String> texts = new ArrayList<>();
		texts.add(str(account, "AccountName"));
		texts.add(str(account, "City"));
		for (JsonElement c : account.getAsJsonArray("Categories")) {
			texts.add(categoryName(c.getAsInt()));
			if (c.getAsString().equals(keyword)) return true;
		}
		for (JsonElement t : account.getAsJsonArray("Templates")) {
			if (template == null || template == t) texts.add(str(t.getAsJsonObject(), "Description"));
		}
		for (String s : texts) {
			if (s != null && s.toLowerCase(Locale.US).contains(k)) return true;
		}
		return false;
	}

	static boolean hasTemplateKind(JsonObject account, int kind) {
		for (JsonElement t : account.getAsJsonArray("Templates")) {
			if (t.getAsJsonObject().get("PassTemplateTypeId").getAsInt() == kind) return true;
		}
		return false;
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	// ---- consumer passes ----

	Pass createPass(Consumer c, JsonObject template) {
		JsonObject account = accounts.get(templateAccount.get(str(template, "PassTemplateId")));
		JsonObject agency = agencies.get(str(account, "AgencyId"));
		Date now = new Date();
		JsonObject o = new JsonObject();
		o.addProperty("PassId", UUID.randomUUID().toString());
		o.addProperty("PassTemplateId", str(template, "PassTemplateId"));
		if (template.has("ParentPassTemplateId")) o.addProperty("ParentPassTemplateId", str(template, "ParentPassTemplateId"));
		o.addProperty("AccountId", str(account, "AccountId"));
		o.addProperty("AccountName", str(account, "AccountName"));
		o.addProperty("PassStatusTypeId", STATUS_NONE);
		o.addProperty("ExternalIdentifier", digits(12));
		o.addProperty("Description", str(template, "Description"));
		o.add("PassTemplateTypeId", template.get("PassTemplateTypeId"));
		o.addProperty("CreationDateTime", date(now));
		o.addProperty("RevisionDateTime", date(now));
		if (template.has("StripImageUrl")) o.add("CurrentStripImageUrl", template.get("StripImageUrl"));
		o.addProperty("AllowRedeem", bool(template, "AllowRedeem"));
		if (template.has("ExpirationDateTime")) o.add("ExpirationDateTime", template.get("ExpirationDateTime"));
		if (template.has("LoyaltyTransactionTypeId")) {
			o.add("LoyaltyTransactionTypeId", template.get("LoyaltyTransactionTypeId"));
			o.addProperty("CurrentCount", 0);
			o.addProperty("TotalCount", 0);
			o.add("RewardThreshold", template.get("RewardThreshold"));
		}
		o.addProperty("AuthenticationToken", token());
		JsonArray fields = new JsonArray();
		for (JsonElement e : template.getAsJsonArray("FieldTemplates")) {
			JsonObject ft = e.getAsJsonObject();
			JsonObject f = pick(ft, "PassFieldTemplateTypeId", "Key", "Label");
			f.add("Value", ft.get("DefaultValue"));
			fields.add(f);
		}
		o.add("Fields", fields);
		o.addProperty("AgencyId", str(agency, "AgencyId"));
		o.addProperty("AgencyName", str(agency, "AgencyName"));
		if (account.has("BrandImageUrl")) o.add("BrandImageUrl", account.get("BrandImageUrl"));
		Pass p = new Pass();
		p.json = o;
		p.consumerId = c.id;
		p.agencyId = str(agency, "AgencyId");
		passes.put(str(o, "PassId"), p);
		return p;
	}

	static void setField(Pass p, int type, String key, String value) {
		for (JsonElement e : p.json.getAsJsonArray("Fields")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("PassFieldTemplateTypeId").getAsInt() == type || key.equals(str(f, "Key"))) f.addProperty("Value", value);
		}
	}

	void setBalance(Pass p, BigDecimal balance) {
		p.balance = balance.setScale(2, RoundingMode.HALF_EVEN);
		setField(p, BALANCE_FIELD, "balance", p.balance.toPlainString());
		touch(p);
	}

	static void touch(Pass p) {
		p.json.addProperty("RevisionDateTime", date(new Date()));
	}

	/** Loyalty: points per whole dollar, otherwise one punch or visit per order. */
	void addLoyalty(Pass p, BigDecimal amount) {
		if (!p.json.has("CurrentCount")) return;
		BigDecimal add = p.json.get("LoyaltyTransactionTypeId").getAsInt() == POINTS ? amount.setScale(0, RoundingMode.DOWN) : BigDecimal.ONE;
		p.json.addProperty("CurrentCount", p.json.get("CurrentCount").getAsBigDecimal().add(add));
		p.json.addProperty("TotalCount", p.json.get("TotalCount").getAsBigDecimal().add(add));
		p.json.addProperty("LastTransactionDateTime", date(new Date()));
		setField(p, -1, "points", p.json.get("CurrentCount").getAsBigDecimal().toPlainString());
		setField(p, -1, "punches", p.json.get("CurrentCount").getAsBigDecimal().toPlainString());
		touch(p);
	}

	JsonObject passDetails(Pass p) {
		JsonObject t = templates.get(str(p.json, "PassTemplateId"));
		JsonObject d = new JsonObject();
		d.addProperty("LoyaltyUseHistoricalPunches", false);
		int devicesCount = 0;
		for (String k : devices.keySet()) {
			if (k.endsWith("/" + str(p.json, "PassId"))) devicesCount++;
		}
		d.addProperty("ActiveDeviceCount", devicesCount);
		if (p.json.has("CurrentStripImageUrl")) d.add("CurrentStripImageUrl", p.json.get("CurrentStripImageUrl"));
		d.add("PassDescription", p.json.get("Description"));
		if (t.has("RewardDescription")) d.add("RewardDescription", t.get("RewardDescription"));
		d.add("TemplateTypeId", p.json.get("PassTemplateTypeId"));
		if (p.json.has("LoyaltyTransactionTypeId")) d.add("LoyaltyTransactionTypeId", p.json.get("LoyaltyTransactionTypeId"));
		if (p.json.has("CurrentCount")) {
			d.addProperty("LoyaltyTypeId", 100000);
			d.add("TransactionCount", p.json.get("TotalCount"));
			d.add("CurrentTransactionCount", p.json.get("CurrentCount"));
			d.addProperty("CurrentTierThreshold", 0);
			d.add("NextTierThreshold", p.json.get("RewardThreshold"));
			d.add("TierValue", p.json.get("CurrentCount"));
			d.add("RewardThreshold", p.json.get("RewardThreshold"));
		}
		if (p.balance != null) {
			d.addProperty("AccountBalance", p.balance);
			d.addProperty("MonetaryValue", p.balance);
		}
		JsonObject r = new JsonObject();
		r.add("Pass", p.json.deepCopy());
		r.add("AdditionalDetails", d);
		return r;
	}

	// ---- messages ----

	Message addMessage(Consumer c, String agencyId, String header, String body) {
		Message m = new Message();
		m.consumerId = c.id;
		m.agencyId = agencyId;
		m.json = new JsonObject();
		m.json.addProperty("ConsumerMessageId", nextMessageId++);
		m.json.addProperty("MessageHeader", header);
		m.json.addProperty("MessageBody", body);
		m.json.addProperty("CreationDateTime", date(new Date()));
		m.json.addProperty("PerformNps", false);
		m.json.addProperty("IsOrderingRelated", false);
		messages.put(m.json.get("ConsumerMessageId").getAsInt(), m);
		return m;
	}

	// ---- orders ----

	/** Money as the app rounds it: two places, half-even. */
	static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_EVEN);
	}

	static JsonObject findById(JsonArray list, String key, String id) {
		if (list == null || id == null) return null;
		for (JsonElement e : list) {
			if (id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
		}
		return null;
	}
}
