// Replacement API server (stand-in for the app's unreachable consumer API, site and wallet web service), on the
// JDK's HTTP server. Start: main(port), or start(0)/getUrl()/stop() in a test JVM; the app reaches it when the
// system property passconnect.server.url holds getUrl().
package com.selbetia.passconnect.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ReplacementServer {
	/** The pair that the app's string resources passmarket_api_key / passmarket_api_secret_key hold. */
	public static final String API_KEY = "sf-consumer-api-key";
	public static final String API_SECRET = "sf-consumer-api-secret";
	public static final String URL_PROPERTY = "passconnect.server.url";
	static final String DIR = "stubs/com/selbetia/passconnect/stubserver";

	static final int INVALID_REQUEST_HEADERS = 100001, INVALID_REQUEST_SECURITY = 100002, INVALID_REQUEST_PARAMETERS = 100003,
			INVALID_REQUEST_BODY = 100004, CONSUMER_NOT_FOUND = 100005, CONSUMER_NOT_VERIFIED = 100006,
			CONSUMER_NOT_AUTHORIZED = 100007, USER_ALREADY_EXISTS = 100009;

	private final ServerStore store;
	private final PassSigner signer;
	private HttpServer http;
	private long tokenLifetimeMillis = 24L * 3600 * 1000;

	static final class ApiError extends Exception {
		final int status, code;

		ApiError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** What a route answers: status, content type, body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new HashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, JsonElement body) {
			return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public ReplacementServer() throws Exception {
		Path dir = Paths.get(System.getProperty("passconnect.server.dir", DIR));
		store = new ServerStore(dir.resolve("seed.json"));
		signer = new PassSigner(dir.resolve("ca.pem"));
	}

	public static void main(String[] args) throws Exception {
		ReplacementServer server = new ReplacementServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[replacement server] listening on " + server.getUrl() + " (run the app with -D" + URL_PROPERTY + "=" + server.getUrl() + ")");
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void setTokenLifetimeMillis(long millis) {
		tokenLifetimeMillis = millis;
	}

	/** The code last sent to this user, as printed on the console. */
	public synchronized String getVerificationCode(String username) {
		ServerStore.Consumer c = store.findConsumer(username);
		return c == null ? null : c.code;
	}

	/** A merchant's message to a user (the merchant's side has no call in the app), optionally offering a template: its id. */
	public synchronized int sendMessage(String username, String header, String body, String passTemplateId) {
		String account = passTemplateId != null ? store.templateAccount.get(passTemplateId) : store.accounts.keySet().iterator().next();
		ServerStore.Message m = store.addMessage(store.findConsumer(username), ServerStore.str(store.accounts.get(account), "AgencyId"), header, body);
		if (passTemplateId != null) m.json.addProperty("RelevantPassTemplateId", passTemplateId);
		return m.json.get("ConsumerMessageId").getAsInt();
	}

	/** Whether the user's message is still there and has been read (null: deleted). */
	public synchronized Boolean isMessageRead(int messageId) {
		ServerStore.Message m = store.messages.get(messageId);
		return m == null ? null : m.json.has("ReadDateTime");
	}

	/** The survey score given for an order (null: none). */
	public synchronized Integer getNpsScore(int transactionId) {
		JsonObject order = store.orders.get(transactionId);
		return order == null || !order.has("NpsScore") ? null : order.get("NpsScore").getAsInt();
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				reply = route(ex, body);
			}
		} catch (ApiError e) {
			JsonObject o = new JsonObject();
			o.addProperty("ErrorCode", e.code);
			o.addProperty("Message", e.getMessage());
			reply = Reply.json(e.status, o);
		} catch (RuntimeException | java.text.ParseException e) {
			JsonObject o = new JsonObject();
			o.addProperty("ErrorCode", INVALID_REQUEST_BODY);
			o.addProperty("Message", "Invalid request: " + e);
			reply = Reply.json(400, o);
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject o = new JsonObject();
			o.addProperty("ErrorCode", 100000);
			o.addProperty("Message", String.valueOf(e));
			reply = Reply.json(500, o);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		boolean noBody = reply.status == 304 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!noBody) out.write(reply.body);
		}
	}

	// ---- routing ----

	private String[] seg;
	private Map<String, String> query;

	/** Matches the path segments against a pattern where "*" takes any one segment. */
	private boolean is(String pattern) {
		String[] p = pattern.split("/");
		if (p.length != seg.length) return false;
		for (int i = 0; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equalsIgnoreCase(seg[i])) return false;
		}
		return true;
	}

	private Reply route(HttpExchange ex, String body) throws Exception {
		String method = ex.getRequestMethod();
		List<String> parts = new ArrayList<>();
		for (String s : ex.getRequestURI().getRawPath().split("/")) {
			if (!s.isEmpty()) parts.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
		}
		seg = parts.toArray(new String[0]);
		query = new HashMap<>();
		String rawQuery = ex.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String kv : rawQuery.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		if (seg.length >= 2 && seg[0].equals("api") && seg[1].equals("androidmobileapp")) {
			return wallet(ex, method, body);
		}
		if (seg.length > 0 && seg[0].equals("api")) {
			String[] rest = new String[seg.length - 1];
			System.arraycopy(seg, 1, rest, 0, rest.length);
			seg = rest;
			checkSignature(ex);
			return api(ex, method, body);
		}
		return site(method);
	}

	/** Authorization: Pass key:hex(HmacSHA256(secret, "deviceIdentifier=<id>&timestamp=<ms>")). */
	private void checkSignature(HttpExchange ex) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String device = ex.getRequestHeaders().getFirst("X-Pass-DeviceIdentifier");
		String timestamp = ex.getRequestHeaders().getFirst("X-Pass-Timestamp");
		if (auth == null || device == null || timestamp == null || !auth.startsWith("Pass ")) {
			throw new ApiError(400, INVALID_REQUEST_HEADERS, "Missing request headers");
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(("deviceIdentifier=" + device + "&timestamp=" + timestamp).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		if (!auth.equals("Pass " + API_KEY + ":" + hex)) {
			throw new ApiError(401, INVALID_REQUEST_SECURITY, "Invalid request signature");
		}
	}

	private ServerStore.Consumer user(HttpExchange ex) throws ApiError {
		Object[] session = store.sessions.get(ex.getRequestHeaders().getFirst("X-Pass-UserAuthorizationToken"));
		if (session == null || !((Date) session[1]).after(new Date())) {
			throw new ApiError(401, CONSUMER_NOT_AUTHORIZED, "Please log in again");
		}
		return (ServerStore.Consumer) session[0];
	}

	private static JsonObject obj(String body) throws ApiError {
		try {
			return JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new ApiError(400, INVALID_REQUEST_BODY, "A JSON object is expected");
		}
	}

	private static Reply ok() {
		return Reply.json(200, new JsonObject());
	}

	private JsonObject account(String id) throws ApiError {
		JsonObject a = store.accounts.get(id);
		if (a == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown account");
		return a;
	}

	private ServerStore.Pass ownPass(ServerStore.Consumer c, String passId) throws ApiError {
		ServerStore.Pass p = store.passes.get(passId);
		if (p == null || !p.consumerId.equals(c.id)) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass");
		return p;
	}

	private boolean inAgency(String agencyId) {
		String wanted = query.get("agencyId");
		return wanted == null || wanted.isEmpty() || wanted.equals(agencyId);
	}

	private Reply api(HttpExchange ex, String method, String body) throws Exception {
		if (method.equals("GET") && is("alive")) return ok();
		if (seg.length >= 2 && seg[0].equals("login")) return login(method, body);

		// browsing (search, categories, templates, menus, hours) is open to signed-out users, whom the app lets search
		ServerStore.Consumer c = method.equals("GET") && (seg[0].equals("search") || seg[0].equals("menu")) ? null : user(ex);
		if (method.equals("GET") && is("consumer/passes")) {
			JsonArray r = new JsonArray();
			for (ServerStore.Pass p : store.passes.values()) {
				if (p.consumerId.equals(c.id) && inAgency(p.agencyId)) r.add(p.json.deepCopy());
			}
			return Reply.json(200, r);
		}
		if (method.equals("GET") && is("consumer/pass/*/details")) return Reply.json(200, store.passDetails(ownPass(c, seg[2])));
		if (method.equals("POST") && is("consumer/pass/*")) {
			JsonObject t = store.templates.get(seg[2]);
			if (t == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass template");
			if (t.get("PassTemplateTypeId").getAsInt() == ServerStore.GIFT) {
				throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "Gift cards are issued through the gift call");
			}
			for (ServerStore.Pass p : store.passes.values()) {
				if (p.consumerId.equals(c.id) && seg[2].equals(ServerStore.str(p.json, "PassTemplateId"))
						&& p.json.get("PassStatusTypeId").getAsInt() == ServerStore.STATUS_NONE) {
					return Reply.json(200, p.json);
				}
			}
			return Reply.json(201, store.createPass(c, t).json);
		}
		if (method.equals("GET") && seg.length >= 2 && seg[0].equals("search")) return search();
		if (is("consumer/gift/*")) return gift(c, method, body);
		if (method.equals("GET") && is("consumer/referralinfo/*")) {
			ServerStore.Pass p = ownPass(c, seg[2]);
			JsonObject settings = store.templates.get(ServerStore.str(p.json, "PassTemplateId")).getAsJsonObject("Referral");
			JsonObject r = settings == null ? new JsonObject() : settings.deepCopy();
			r.addProperty("ReferralJoinCount", p.referralJoins);
			r.addProperty("ReferralTransactionCount", p.referralTransactions);
			if (!r.has("JoinReferralEnabled")) r.addProperty("JoinReferralEnabled", false);
			if (!r.has("TransactionReferralEnabled")) r.addProperty("TransactionReferralEnabled", false);
			return Reply.json(200, r);
		}
		if (method.equals("GET") && is("consumer/referrallink/*")) {
			ServerStore.Pass p = ownPass(c, seg[2]);
			return Reply.json(200, new JsonPrimitive(getUrl() + "/r/" + p.referralCode));
		}
		if (method.equals("GET") && is("menu/*")) {
			JsonObject a = account(seg[1]);
			if (!ServerStore.bool(a, "MenuEnabled") || !a.has("Menu")) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No menu");
			return Reply.json(200, a.get("Menu"));
		}
		if (method.equals("GET") && is("menu/*/hours")) {
			JsonObject a = account(seg[1]);
			return Reply.json(200, a.has("Hours") ? a.get("Hours") : new JsonObject());
		}
		if (method.equals("GET") && is("pay/inventory/*")) {
			JsonObject a = account(seg[2]);
			if (!ServerStore.bool(a, "OrderingEnabled") || !a.has("Inventory")) {
				throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Ordering is not available here");
			}
			return Reply.json(200, a.get("Inventory"));
		}
		if (method.equals("POST") && (is("pay/account/*") || is("pay/pass/*"))) return placeOrder(c, body);
		if (method.equals("GET") && is("pay/*/params")) {
			JsonObject a = account(seg[1]);
			return Reply.json(200, a.has("PayParams") ? a.get("PayParams") : new JsonObject());
		}
		if (seg.length >= 2 && seg[0].equals("consumer") && seg[1].equals("messages")) return messages(c, method);
		if (seg.length >= 2 && seg[0].equals("consumer") && seg[1].equals("accounts")) return favorites(c, method, body);
		if (method.equals("GET") && is("consumer/profile")) return Reply.json(200, store.consumerJson(c));
		if (method.equals("PUT") && is("consumer/profile")) {
			JsonObject o = obj(body);
			if (o.has("EmailAddress")) c.email = ServerStore.str(o, "EmailAddress");
			if (o.has("PrimaryPhone")) c.phone = ServerStore.str(o, "PrimaryPhone");
			if (o.has("Info")) {
				for (JsonElement i : o.getAsJsonArray("Info")) i.getAsJsonObject().get("ConsumerInfoTypeId").getAsInt();
				c.info = o.getAsJsonArray("Info");
			}
			return ok();
		}
		if (method.equals("POST") && is("consumer/checkin/*")) {
			account(seg[2]);
			c.checkIns.add(new String[] {seg[2], ServerStore.date(new Date())});
			return ok();
		}
		if (method.equals("PUT") && is("consumer/nps/*")) {
			JsonObject order = store.orders.get(Integer.valueOf(seg[2]));
			if (order == null || !c.id.equals(ServerStore.str(order, "ConsumerId"))) {
				throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown transaction");
			}
			int score = Integer.parseInt(body.trim());
			if (score < 0 || score > 10) throw new ApiError(400, INVALID_REQUEST_BODY, "The score runs from 0 to 10");
			order.addProperty("NpsScore", score);
			return ok();
		}
		throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such call: " + method + " " + String.join("/", seg));
	}

	// ---- login, registration, verification ----

	private Reply login(String method, String body) throws Exception {
		if (method.equals("POST") && is("login/consumer")) {
			JsonObject o = obj(body);
			String username = o.has("PrimaryPhone") ? ServerStore.str(o, "PrimaryPhone") : ServerStore.str(o, "EmailAddress");
			ServerStore.Consumer c = store.findConsumer(username);
			if (c == null) throw new ApiError(404, CONSUMER_NOT_FOUND, "No account for " + username);
			if (!c.verified) throw new ApiError(403, CONSUMER_NOT_VERIFIED, "Please verify your account first");
			if (c.passwordHash == null || !c.passwordHash.equals(ServerStore.hash(c.id, ServerStore.str(o, "Password")))) {
				throw new ApiError(401, CONSUMER_NOT_AUTHORIZED, "Wrong phone number or password");
			}
			return session(c);
		}
		if (method.equals("POST") && is("login/consumerexternal")) {
			String token = ServerStore.str(obj(body), "AccessToken");
			if (token == null || token.isEmpty()) throw new ApiError(400, INVALID_REQUEST_BODY, "No access token");
			ServerStore.Consumer c = null;
			for (ServerStore.Consumer k : store.consumers) {
				if (token.equals(k.externalToken)) c = k;
			}
			if (c == null) {
				c = new ServerStore.Consumer();
				c.externalToken = token;
				c.verified = true;
				store.consumers.add(c);
			}
			return session(c);
		}
		if (method.equals("POST") && is("login/consumer/register")) {
			JsonObject o = obj(body);
			String phone = ServerStore.str(o, "PrimaryPhone"), email = ServerStore.str(o, "EmailAddress");
			if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
				throw new ApiError(400, INVALID_REQUEST_BODY, "A phone number or e-mail address is required");
			}
			ServerStore.Consumer c = store.findConsumer(phone != null ? phone : email);
			if (c != null && c.verified) throw new ApiError(400, USER_ALREADY_EXISTS, "This user already exists");
			if (c == null) {
				c = new ServerStore.Consumer();
				c.phone = phone;
				c.email = email;
				store.consumers.add(c);
			}
			store.sendCode(c, "verification");
			return ok();
		}
		if (seg.length != 4) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such call");
		String name = seg[3];
		ServerStore.Consumer c = store.findConsumer(name);
		if (method.equals("GET") && is("login/consumer/validateusername/*")) {
			JsonObject r = new JsonObject();
			r.addProperty("Valid", c != null);
			r.addProperty("Verified", c != null && c.verified);
			return Reply.json(200, r);
		}
		if (c == null) throw new ApiError(404, CONSUMER_NOT_FOUND, "No account for " + name);
		if (method.equals("POST") && is("login/consumer/verifyresend/*")) {
			if (c.verified) throw new ApiError(400, USER_ALREADY_EXISTS, "This user is already verified");
			store.sendCode(c, "verification");
			return ok();
		}
		if (method.equals("POST") && is("login/consumer/forgotpassword/*")) {
			store.sendCode(c, "password reset");
			return ok();
		}
		if (method.equals("POST") && (is("login/consumer/verify/*") || is("login/consumer/resetpassword/*"))) {
			JsonObject o = obj(body);
			String password = ServerStore.str(o, "Password");
			if (c.code == null || !c.code.equals(ServerStore.str(o, "Code"))) {
				throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "The code is not valid");
			}
			if (password == null || password.isEmpty()) throw new ApiError(400, INVALID_REQUEST_BODY, "A password is required");
			c.code = null;
			c.passwordHash = ServerStore.hash(c.id, password);
			if (!c.verified) {
				c.verified = true;
				for (JsonObject agency : store.agencies.values()) {
					store.addMessage(c, ServerStore.str(agency, "AgencyId"), "Welcome to " + ServerStore.str(agency, "AgencyName"),
							"Thanks for joining. Your rewards card is in your wallet.");
				}
			}
			return ok();
		}
		throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such call");
	}

	private Reply session(ServerStore.Consumer c) {
		String token = store.token();
		Date expiry = new Date(System.currentTimeMillis() + tokenLifetimeMillis);
		store.sessions.put(token, new Object[] {c, expiry});
		JsonObject r = new JsonObject();
		r.add("Consumer", store.consumerJson(c));
		r.addProperty("AuthorizationToken", token);
		r.addProperty("AuthorizationTokenExpirationDateTime", ServerStore.date(expiry));
		return Reply.json(200, r);
	}

	// ---- search ----

	private Reply search() throws ApiError {
		if (is("search/categories") || is("search/categories/*")) {
			String agency = seg.length == 3 ? seg[2] : null;
			java.util.Set<Integer> used = new java.util.HashSet<>();
			for (JsonObject a : store.accounts.values()) {
				if (agency == null || agency.equals(ServerStore.str(a, "AgencyId"))) {
					for (JsonElement id : a.getAsJsonArray("Categories")) used.add(id.getAsInt());
				}
			}
			JsonArray r = new JsonArray();
			for (JsonElement e : store.seed.getAsJsonArray("Categories")) {
				JsonObject cat = e.getAsJsonObject();
				boolean parentOfUsed = false;
				for (JsonElement o : store.seed.getAsJsonArray("Categories")) {
					JsonObject child = o.getAsJsonObject();
					parentOfUsed |= used.contains(child.get("AccountCategoryTypeId").getAsInt())
							&& cat.get("AccountCategoryTypeId").equals(child.get("ParentAccountCategoryTypeId"));
				}
				if (used.contains(cat.get("AccountCategoryTypeId").getAsInt()) || parentOfUsed) r.add(cat);
			}
			return Reply.json(200, r);
		}
		boolean templates = seg[1].equals("t");
		if (!templates && !seg[1].equals("a")) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such search");
		if (is("search/t/template/*/details")) {
			JsonObject t = store.templates.get(seg[3]);
			if (t == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass template");
			return Reply.json(200, store.templateJson(t, true));
		}
		String kind = seg.length > 2 ? seg[2] : "";
		String keyword = null, accountId = null;
		Double lat = null, lng = null, tlLat = null, tlLng = null, brLat = null, brLng = null;
		if (kind.equals("pc") && seg.length == 6 || kind.equals("c") && seg.length == 5) {
			int i = kind.equals("pc") ? 4 : 3;
			keyword = kind.equals("pc") ? seg[3] : null;
			lat = Double.valueOf(seg[i]);
			lng = Double.valueOf(seg[i + 1]);
		} else if (kind.equals("pr") && seg.length == 8 || kind.equals("r") && seg.length == 7) {
			int i = kind.equals("pr") ? 4 : 3;
			keyword = kind.equals("pr") ? seg[3] : null;
			tlLat = Double.valueOf(seg[i]);
			tlLng = Double.valueOf(seg[i + 1]);
			brLat = Double.valueOf(seg[i + 2]);
			brLng = Double.valueOf(seg[i + 3]);
		} else if (kind.equals("p") && seg.length == 4) {
			keyword = seg[3];
		} else if (kind.equals("account") && seg.length == 4) {
			accountId = seg[3];
		} else {
			throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "Unknown search path");
		}
		double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 25;
		List<JsonObject> hits = new ArrayList<>();
		List<Double> distances = new ArrayList<>();
		for (JsonObject a : store.accounts.values()) {
			if (accountId != null && !accountId.equals(ServerStore.str(a, "AccountId"))) continue;
			if (!inAgency(ServerStore.str(a, "AgencyId"))) continue;
			if ("1".equals(query.get("orderingEnabled")) && !ServerStore.bool(a, "OrderingEnabled")) continue;
			if ("1".equals(query.get("hasLoyaltyTemplate")) && !ServerStore.hasTemplateKind(a, ServerStore.LOYALTY)) continue;
			if ("1".equals(query.get("hasCouponTemplate")) && !ServerStore.hasTemplateKind(a, ServerStore.COUPON)) continue;
			if ("1".equals(query.get("hasGiftTemplate")) && !ServerStore.hasTemplateKind(a, ServerStore.GIFT)) continue;
			double aLat = a.get("Latitude").getAsDouble(), aLng = a.get("Longitude").getAsDouble();
			double d = lat != null ? ServerStore.miles(lat, lng, aLat, aLng) : 0;
			if (lat != null && d > radius) continue;
			if (tlLat != null && (aLat > tlLat || aLat < brLat || aLng < tlLng || aLng > brLng)) continue;
			if (templates) {
				for (JsonElement t : a.getAsJsonArray("Templates")) {
					if (store.matches(a, t.getAsJsonObject(), keyword)) {
						hits.add(t.getAsJsonObject());
						distances.add(d);
					}
				}
			} else if (store.matches(a, null, keyword)) {
				hits.add(a);
				distances.add(d);
			}
		}
		// nearest first when a position was given
		Integer[] order = new Integer[hits.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		java.util.Arrays.sort(order, (x, y) -> Double.compare(distances.get(x), distances.get(y)));
		// by account: templates as a bare array when no query follows, the account as a bare object
		if (accountId != null && templates && query.isEmpty()) {
			JsonArray r = new JsonArray();
			for (JsonObject t : hits) r.add(store.templateJson(t, true));
			return Reply.json(200, r);
		}
		if (accountId != null && !templates) {
			if (hits.isEmpty()) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown account");
			return Reply.json(200, store.accountJson(hits.get(0), true));
		}
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 20;
		JsonArray results = new JsonArray();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (int i = (page - 1) * size; i >= 0 && i < order.length && i < page * size; i++) {
			JsonObject hit = hits.get(order[i]);
			JsonObject a = templates ? store.accounts.get(store.templateAccount.get(ServerStore.str(hit, "PassTemplateId"))) : hit;
			results.add(templates ? store.templateJson(hit, true) : store.accountJson(hit, true));
			minLat = Math.min(minLat, a.get("Latitude").getAsDouble());
			maxLat = Math.max(maxLat, a.get("Latitude").getAsDouble());
			minLng = Math.min(minLng, a.get("Longitude").getAsDouble());
			maxLng = Math.max(maxLng, a.get("Longitude").getAsDouble());
		}
		JsonObject r = new JsonObject();
		r.addProperty("Page", page);
		r.addProperty("TotalResultCount", hits.size());
		r.addProperty("TopLeftLatitude", results.size() > 0 ? maxLat : tlLat != null ? tlLat : 0);
		r.addProperty("TopLeftLongitude", results.size() > 0 ? minLng : tlLng != null ? tlLng : 0);
		r.addProperty("BottomRightLatitude", results.size() > 0 ? minLat : brLat != null ? brLat : 0);
		r.addProperty("BottomRightLongitude", results.size() > 0 ? maxLng : brLng != null ? brLng : 0);
		r.add("Results", results);
		r.addProperty("IsExpandedSearch", false);
		return Reply.json(200, r);
	}

	// ---- gift cards ----

	private Reply gift(ServerStore.Consumer c, String method, String body) throws Exception {
		if (method.equals("GET")) {
			JsonObject a = account(seg[2]);
			for (JsonElement e : a.getAsJsonArray("Templates")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("PassTemplateTypeId").getAsInt() == ServerStore.GIFT) {
					JsonObject r = new JsonObject();
					r.add("Template", store.templateJson(t, true));
					r.addProperty("IsCVVAvailable", ServerStore.bool(t, "IsCVVAvailable"));
					r.addProperty("IsIssuanceAvailable", ServerStore.bool(t, "IsIssuanceAvailable"));
					r.addProperty("IsPhysicalFulfillmentAvailable", ServerStore.bool(t, "IsPhysicalFulfillmentAvailable"));
					return Reply.json(200, r);
				}
			}
			throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "This merchant has no gift cards");
		}
		JsonObject t = store.templates.get(seg[2]);
		if (!method.equals("POST") || t == null || t.get("PassTemplateTypeId").getAsInt() != ServerStore.GIFT) {
			throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown gift card template");
		}
		JsonObject o = obj(body);
		BigDecimal balance;
		String number, cvv;
		if (ServerStore.bool(o, "IsIssuance")) {
			balance = ServerStore.dec(o, "Amount");
			if (balance == null || balance.signum() <= 0) throw new ApiError(400, INVALID_REQUEST_BODY, "An amount is required");
			if (ServerStore.str(o, "CardNumber") == null && ServerStore.str(o, "Token") == null && !o.has("ExpDate")) {
				throw new ApiError(400, INVALID_REQUEST_BODY, "Payment details are required");
			}
			number = "6006" + store.digits(12);
			cvv = store.digits(3);
		} else {
			JsonArray pool = store.accounts.get(store.templateAccount.get(seg[2])).getAsJsonArray("GiftCards");
			JsonObject card = ServerStore.findById(pool, "CardNumber", ServerStore.str(o, "CardNumber"));
			if (card == null || ServerStore.bool(t, "IsCVVAvailable") && !ServerStore.str(card, "CVV").equals(ServerStore.str(o, "CVV"))) {
				throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "Invalid card number");
			}
			pool.remove(card);
			balance = ServerStore.dec(card, "Balance");
			number = ServerStore.str(card, "CardNumber");
			cvv = ServerStore.str(card, "CVV");
		}
		ServerStore.Pass p = store.createPass(c, t);
		p.json.addProperty("ExternalIdentifier", number);
		p.json.addProperty("LoyaltyTransactionTypeId", ServerStore.STORED_VALUE);
		p.cvv = cvv;
		ServerStore.setField(p, ServerStore.SECONDARY_FIELD, "cvv", cvv);
		store.setBalance(p, balance);
		return Reply.json(201, p.json);
	}

	// ---- orders ----

	private Reply placeOrder(ServerStore.Consumer c, String body) throws Exception {
		JsonObject req = obj(body);
		ServerStore.Pass viaPass = seg[1].equals("pass") ? ownPass(c, seg[2]) : null;
		JsonObject a = account(viaPass != null ? ServerStore.str(viaPass.json, "AccountId") : seg[2]);
		if (!ServerStore.bool(a, "OrderingEnabled") || !a.has("Inventory")) {
			throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "Ordering is not available here");
		}
		JsonArray items = a.getAsJsonObject("Inventory").getAsJsonArray("Items");
		JsonArray lines = req.getAsJsonArray("LineItems");
		if (lines == null || lines.size() == 0) throw new ApiError(400, INVALID_REQUEST_BODY, "The order has no items");
		BigDecimal subtotal = BigDecimal.ZERO;
		Map<String, BigDecimal> taxBase = new HashMap<>();
		Map<String, BigDecimal> taxRate = new HashMap<>();
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject item = ServerStore.findById(items, "ItemIdentifier", ServerStore.str(line, "Comments"));
			int quantity = line.get("Quantity").getAsInt();
			if (item == null || quantity <= 0) throw new ApiError(400, INVALID_REQUEST_BODY, "Unknown item or quantity");
			BigDecimal unit = ServerStore.dec(item, "UnitPrice");
			if (line.has("Modifiers")) {
				for (JsonElement m : line.getAsJsonArray("Modifiers")) {
					JsonObject mod = ServerStore.findById(item.getAsJsonArray("Modifiers"), "ModifierIdentifier",
							ServerStore.str(m.getAsJsonObject(), "Comments"));
					if (mod == null) throw new ApiError(400, INVALID_REQUEST_BODY, "Unknown modifier");
					unit = unit.add(ServerStore.dec(mod, "UnitPrice"));
				}
			}
			BigDecimal total = unit.multiply(BigDecimal.valueOf(quantity));
			subtotal = subtotal.add(total);
			for (JsonElement tx : item.getAsJsonArray("Taxes")) {
				String code = ServerStore.str(tx.getAsJsonObject(), "Code");
				BigDecimal rate = ServerStore.dec(tx.getAsJsonObject(), "Rate");
				if (rate.signum() == 0) continue;
				taxRate.put(code, rate);
				taxBase.put(code, taxBase.getOrDefault(code, BigDecimal.ZERO).add(ServerStore.bool(item, "IsTaxable") ? total : BigDecimal.ZERO));
			}
		}
		BigDecimal tax = BigDecimal.ZERO;
		for (Map.Entry<String, BigDecimal> e : taxBase.entrySet()) {
			tax = tax.add(ServerStore.money(e.getValue().multiply(taxRate.get(e.getKey()))));
		}
		subtotal = ServerStore.money(subtotal);
		BigDecimal amount = subtotal.add(tax);
		// gift cards pay first, the card or token the rest
		BigDecimal due = amount;
		if (req.has("GiftCards")) {
			for (JsonElement g : req.getAsJsonArray("GiftCards")) {
				String number = ServerStore.str(g.getAsJsonObject(), "CardNumber");
				ServerStore.Pass card = null;
				for (ServerStore.Pass p : store.passes.values()) {
					if (p.consumerId.equals(c.id) && p.balance != null && number != null && number.equals(ServerStore.str(p.json, "ExternalIdentifier"))) card = p;
				}
				if (card == null || card.cvv != null && !card.cvv.equals(ServerStore.str(g.getAsJsonObject(), "CVV"))) {
					throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "Invalid gift card");
				}
				BigDecimal used = card.balance.min(due);
				store.setBalance(card, card.balance.subtract(used));
				due = due.subtract(used);
			}
		}
		if (due.signum() > 0 && ServerStore.str(req, "Token") == null && ServerStore.str(req, "CardNumber") == null) {
			throw new ApiError(400, INVALID_REQUEST_BODY, "Payment details are required");
		}
		int id = store.nextTransactionId++;
		Date now = new Date();
		JsonObject order = req.deepCopy();
		order.addProperty("ConsumerId", c.id);
		order.addProperty("AccountId", ServerStore.str(a, "AccountId"));
		order.addProperty("Subtotal", subtotal);
		order.addProperty("Tax", tax);
		order.addProperty("Amount", amount);
		order.remove("CardNumber");
		order.remove("CVV");
		store.orders.put(id, order);
		for (ServerStore.Pass p : store.passes.values()) {
			boolean loyalty = p.consumerId.equals(c.id) && p.json.get("PassTemplateTypeId").getAsInt() == ServerStore.LOYALTY
					&& p.agencyId.equals(ServerStore.str(a, "AgencyId"));
			if (viaPass != null ? p == viaPass : loyalty) store.addLoyalty(p, amount);
		}
		ServerStore.Message m = store.addMessage(c, ServerStore.str(a, "AgencyId"), "Your order at " + ServerStore.str(a, "AccountName"),
				"Thanks for your order of $" + amount.toPlainString() + ". How likely are you to recommend us?");
		m.json.addProperty("PerformNps", true);
		m.json.addProperty("RelevantPassTransactionId", id);
		m.json.addProperty("IsOrderingRelated", true);
		JsonObject r = new JsonObject();
		r.addProperty("Amount", amount);
		r.addProperty("TransactionIdentifier", id);
		r.addProperty("AuthCode", store.digits(6));
		r.addProperty("Success", true);
		r.addProperty("TransactionDateTime", ServerStore.date(now));
		return Reply.json(200, r);
	}

	// ---- messages and favourites ----

	private Reply messages(ServerStore.Consumer c, String method) throws ApiError {
		if (method.equals("GET") && seg.length == 2) {
			// Newest first: the app takes the first message as the latest.
			List<ServerStore.Message> all = new ArrayList<>(store.messages.values());
			Collections.reverse(all);
			JsonArray r = new JsonArray();
			for (ServerStore.Message m : all) {
				if (m.consumerId.equals(c.id) && inAgency(m.agencyId)) r.add(m.json);
			}
			return Reply.json(200, r);
		}
		ServerStore.Message m = seg.length >= 3 && seg[2].matches("\\d+") ? store.messages.get(Integer.valueOf(seg[2])) : null;
		if (m == null || !m.consumerId.equals(c.id)) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown message");
		if (method.equals("PUT") && is("consumer/messages/*/read")) {
			if (!m.json.has("ReadDateTime")) m.json.addProperty("ReadDateTime", ServerStore.date(new Date()));
			return ok();
		}
		if (method.equals("DELETE") && seg.length == 3) {
			store.messages.remove(m.json.get("ConsumerMessageId").getAsInt());
			return ok();
		}
		throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such call");
	}

	private Reply favorites(ServerStore.Consumer c, String method, String body) throws ApiError {
		if (method.equals("GET") && (is("consumer/accounts") || is("consumer/accounts/details"))) {
			JsonArray r = new JsonArray();
			for (String id : c.favorites) {
				JsonObject a = store.accounts.get(id);
				if (inAgency(ServerStore.str(a, "AgencyId"))) r.add(seg.length == 2 ? new JsonPrimitive(id) : store.accountJson(a, true));
			}
			return Reply.json(200, r);
		}
		if (method.equals("POST") && is("consumer/accounts")) {
			String id;
			try {
				id = JsonParser.parseString(body).getAsString();
			} catch (RuntimeException e) {
				throw new ApiError(400, INVALID_REQUEST_BODY, "An account id is expected");
			}
			c.favorites.add(ServerStore.str(account(id), "AccountId"));
			return ok();
		}
		if (method.equals("DELETE") && is("consumer/accounts/*")) {
			c.favorites.remove(seg[2]);
			return ok();
		}
		throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "No such call");
	}

	// ---- site: redeem, pass download and creation, referral links ----

	private Reply site(String method) throws Exception {
		if (method.equals("GET") && is("pass/redeem/*")) {
			ServerStore.Pass p = store.passes.get(seg[2]);
			if (p == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass");
			if (p.json.get("PassStatusTypeId").getAsInt() == ServerStore.STATUS_REDEEMED) {
				return new Reply(302, "text/plain; charset=utf-8", "Already redeemed".getBytes(StandardCharsets.UTF_8));
			}
			if (!ServerStore.bool(p.json, "AllowRedeem")) throw new ApiError(400, INVALID_REQUEST_PARAMETERS, "This pass can't be redeemed");
			p.json.addProperty("PassStatusTypeId", ServerStore.STATUS_REDEEMED);
			ServerStore.touch(p);
			return new Reply(200, "text/plain; charset=utf-8", "Redeemed".getBytes(StandardCharsets.UTF_8));
		}
		if (method.equals("GET") && is("pass/download/*/pass.pkpass")) {
			ServerStore.Pass p = store.passes.get(seg[2]);
			String consumer = query.get("consumerId");
			if (p == null || consumer != null && !consumer.equals(p.consumerId)) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass");
			return pkpass(p);
		}
		if (method.equals("GET") && is("pass/create/*")) {
			JsonObject t = store.templates.get(seg[2]);
			ServerStore.Consumer c = store.consumerById(query.get("consumerId"));
			if (t == null || c == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown template or consumer");
			ServerStore.Pass p = query.containsKey("passId") ? store.passes.get(query.get("passId")) : null;
			return pkpass(p != null && p.consumerId.equals(c.id) ? p : store.createPass(c, t));
		}
		if (method.equals("GET") && is("r/*")) {
			for (ServerStore.Pass p : store.passes.values()) {
				if (p.referralCode.equals(seg[1])) {
					p.referralJoins++;
					String html = "<html><body>Join " + ServerStore.str(p.json, "AccountName") + ": " + getUrl() + "/pass/create/"
							+ ServerStore.str(p.json, "PassTemplateId") + "</body></html>";
					return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Not found");
	}

	private Reply pkpass(ServerStore.Pass p) throws Exception {
		JsonObject pj = PassSigner.passJson(p.json, store.accounts.get(ServerStore.str(p.json, "AccountId")),
				getUrl().replace("//", "//walletlink.example@") + "/api/androidmobileapp"); // the app registers passes of this service's name only
		Reply r = new Reply(200, "application/vnd.apple.pkpass", signer.pkpass(pj));
		r.headers.put("Last-Modified", httpDate(ServerStore.parseDate(ServerStore.str(p.json, "RevisionDateTime"))));
		return r;
	}

	private static String httpDate(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	// ---- wallet web service (api/androidmobileapp/v1/...) ----

	private Reply wallet(HttpExchange ex, String method, String body) throws Exception {
		String[] s = new String[seg.length - 2];
		System.arraycopy(seg, 2, s, 0, s.length);
		seg = s;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (is("v1/devices/*/registrations/*/all/*")) {
			// the app's push registration for all of an agency's passes, under the consumer's token
			ServerStore.Consumer c = user(ex);
			String key = seg[2] + "/" + seg[4] + "/all/" + seg[6];
			if (method.equals("DELETE")) {
				store.devices.remove(key);
				return ok();
			}
			store.devices.put(key, c.id + ":" + ServerStore.str(obj(body), "pushToken"));
			return ok();
		}
		if (is("v1/log") && method.equals("POST")) {
			System.out.println("[replacement server] device log: " + body);
			return ok();
		}
		if (is("v1/devices/*/registrations/*")) {
			String since = query.get("passesUpdatedSince");
			JsonArray serials = new JsonArray();
			for (String key : store.devices.keySet()) {
				String[] k = key.split("/");
				ServerStore.Pass p = k.length == 3 && k[0].equals(seg[2]) && !k[2].equals("all") ? store.passes.get(k[2]) : null;
				if (p != null && (since == null || ServerStore.str(p.json, "RevisionDateTime").compareTo(since) > 0)) serials.add(k[2]);
			}
			// The reply is always 200 with a lastUpdated tag, even when serialNumbers ends up
			// empty; the PassKit web service this route follows instead answers 204 No Content
			// when no registered pass has changed.
			JsonObject r = new JsonObject();
			r.addProperty("lastUpdated", ServerStore.date(new Date()));
			r.add("serialNumbers", serials);
			return Reply.json(200, r);
		}
		String serial = is("v1/passes/*/*") ? seg[3] : is("v1/devices/*/registrations/*/*") ? seg[5] : null;
		ServerStore.Pass p = serial == null ? null : store.passes.get(serial);
		if (p == null) throw new ApiError(404, INVALID_REQUEST_PARAMETERS, "Unknown pass");
		if (auth == null || !auth.equals("ApplePass " + ServerStore.str(p.json, "AuthenticationToken"))) {
			throw new ApiError(401, CONSUMER_NOT_AUTHORIZED, "Invalid pass token");
		}
		if (method.equals("GET") && seg[1].equals("passes")) {
			Reply r = pkpass(p);
			String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
			// The 304 is sent only when If-Modified-Since is exactly the same text as the
			// Last-Modified header this pass would get. HTTP compares the two as dates, so a later
			// date, or the same instant written differently, would also give 304 there; here
			// either one gets the full pass.
			return since != null && since.equals(r.headers.get("Last-Modified")) ? new Reply(304, "text/plain", new byte[0]) : r;
		}
		String key = seg[2] + "/" + seg[4] + "/" + serial;
		if (method.equals("DELETE")) {
			store.devices.remove(key);
			return ok();
		}
		boolean known = store.devices.containsKey(key);
		store.devices.put(key, ServerStore.str(obj(body), "pushToken"));
		return Reply.json(known ? 200 : 201, new JsonObject());
	}
}
