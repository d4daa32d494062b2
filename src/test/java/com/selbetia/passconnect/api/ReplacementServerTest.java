/*
 * Each test drives PassMarketConsumerAPI against the shared replacement server from
 * ServerTestSupport, so each one signs up with its own phone number to keep its data apart. The
 * helpers ok, createPass, item, place and details run a call to its end and fail the test on any
 * error. Orders are priced from the server's inventory through the app's Order and OrderItem, and
 * the server's answers are checked against the app's own totals.
 */
package com.selbetia.passconnect.api;

import static com.selbetia.passconnect.ServerTestSupport.await;
import static com.selbetia.passconnect.ServerTestSupport.logIn;
import static com.selbetia.passconnect.ServerTestSupport.server;
import static com.selbetia.passconnect.ServerTestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbetia.passconnect.ServerTestSupport.Outcome;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.models.PMLineItem;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.request.PlaceOrderRequest;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.OrderResponse;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.api.response.StoreInventoryResponse;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.stubserver.ReplacementServer;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.toolkit.network.iM3HttpResponse.iM3HttpStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The consumer jobs through PassMarketConsumerAPI against the replacement server, as the app is set up at its start. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {
	/**
	 * The store and pass template ids that the server's data holds and that the searches and pass
	 * calls below rely on.
	 */
	static final String DOWNTOWN = "e2b7a0c4-1d2f-4a3b-8c5d-000000000011";
	static final String LOYALTY = "5f3c0e2a-1000-4000-8000-000000000101";
	static final String COUPON = "5f3c0e2a-1000-4000-8000-000000000102";
	static final String GIFT = "5f3c0e2a-1000-4000-8000-000000000104";

	/**
	 * Fails with the error's text when the call failed; otherwise returns the result, which is
	 * null for Void calls.
	 */
	static <T> T ok(PMConnection<?> connection, Outcome<T> outcome) {
		await(connection, outcome);
		assertTrue("failed: " + outcome.error, outcome.error == null);
		return outcome.result;
	}

	static PMConsumerPass createPass(String templateId) {
		Outcome<PMConsumerPass> created = new Outcome<>();
		return ok(PassMarketConsumerAPI.createPass(templateId, created), created);
	}

	/** The inventory as the order screens get it, one OrderItem per name with the given quantity. */
	static OrderItem item(String name, int quantity) {
		// The inventory is fetched again on each call; the first item whose name matches wins, and
		// a missing name fails with that name.
		Outcome<StoreInventoryResponse> inventory = new Outcome<>();
		for (PMInventoryItem i : ok(PassMarketConsumerAPI.getStoreInventory(DOWNTOWN, inventory), inventory).getItems()) {
			if (i.getName().equals(name)) {
				OrderItem item = new OrderItem(i);
				item.setQuantity(quantity);
				return item;
			}
		}
		throw new AssertionError(name);
	}

	/** The request as OrderConfirmPaymentActivity builds it. */
	static OrderResponse place(Order order, String cardNumber) {
		PlaceOrderRequest request = new PlaceOrderRequest();
		request.setAccountId(DOWNTOWN);
		// Tax, subtotal and amount come from the app's own Order, so the server sees the app's
		// pricing and its receipt can be compared against it.
		request.setTax(order.getTaxTotal());
		request.setSubtotal(order.getSubtotal());
		request.setAmount(order.getTotal());
		List<PMLineItem> lines = new ArrayList<>();
		for (OrderItem i : order.getItems()) lines.add(i.toLineItem());
		request.setLineItems(lines);
		// May be null, as in the gift-card test where the order is paid from the card's balance
		// alone.
		request.setCardNumber(cardNumber);
		// A gift card is sent only when the order has one, as a one-element list.
		if (order.getGiftCard() != null) request.setGiftCards(Collections.singletonList(order.getGiftCard().toApiGiftCard()));
		Outcome<OrderResponse> placed = new Outcome<>();
		return ok(PassMarketConsumerAPI.placeOrder(request, placed), placed);
	}

	static PMPassDetails details(String passId) {
		Outcome<PMPassDetails> details = new Outcome<>();
		return ok(PassMarketConsumerAPI.getPassDetails(passId, details), details);
	}

	@Test
	public void registerVerifyLogInSearchAndCreatePass() {
		signUp("5551230001", "secret1");
		// True only once logIn has stored a token.
		assertTrue(PassMarketConsumerAPI.isAuthenticated());

		SearchRequest search = new SearchRequest().setKeyword("smoothie").setLatitude(39.79).setLongitude(-89.64).setRadius(5.0)
				.setOrderingEnabled(true);
		Outcome<SearchAccountResponse> found = new Outcome<>();
		PMAccount[] accounts = ok(PassMarketConsumerAPI.searchForAccounts(search, found), found).getResults();
		assertEquals(1, accounts.length);
		assertEquals(DOWNTOWN, accounts[0].getAccountId());
		// The one store found must offer exactly four pass templates.
		assertEquals(4, accounts[0].getTemplates().length);

		PMConsumerPass pass = createPass(LOYALTY);
		assertEquals(PMTypes.PassType.LOYALTY, pass.getPassTemplateType());
		assertEquals(DOWNTOWN, pass.getAccountId());
	}

	@Test
	public void orderIsPricedFromTheInventoryWithModifiersAndTaxesAndCreditsLoyalty() {
		signUp("5551230002", "pw");
		String loyalty = createPass(LOYALTY).getPassId();
		OrderItem smoothie = item("Strawberry Banana", 2);
		// The first modifier is selected on the two smoothies before pricing.
		smoothie.setModifierSelected(smoothie.getModifiers().get(0), true);
		Order order = new Order();
		order.setItems(Arrays.asList(smoothie, item("Bottled Water", 1)));

		OrderResponse receipt = place(order, "4242424242424242");
		// 2 x (4.99 + 0.75) + 1.50 = 12.98; taxable 11.48 x 6.25% = 0.72, x 2% = 0.23
		assertEquals(new BigDecimal("13.93"), receipt.getAmount());
		// The app's total and the server's receipt must agree to the cent.
		assertEquals(0, order.getTotal().compareTo(receipt.getAmount()));
		// The order credits the loyalty pass created above; its count is read back through pass
		// details.
		assertEquals(13, details(loyalty).getPass().getCurrentCount().intValue());
	}

	@Test
	public void lineTaxesAddUpToTheOrdersTaxOnTheTaxableLinesAlone() {
		signUp("5551230020", "pw");
		OrderItem water = item("Bottled Water", 1);
		Order order = new Order();
		order.setItems(Arrays.asList(item("Mango Tango", 1), item("Mango Tango", 1), item("Mango Tango", 1), water));
		// Called for its effect: the per-line taxes checked next are read only after it has run.
		order.getTaxTotal();
		// STATE: 3 x 5.49 = 16.47 x 6.25% = 1.03, shared by the three smoothies; the water is not taxable
		BigDecimal state = BigDecimal.ZERO;
		// Only taxable lines are summed, and the three smoothie lines together must carry exactly
		// the order's state tax.
		for (OrderItem line : order.getItems()) if (line.isTaxable()) state = state.add(line.findTaxByName("STATE").getAmount());
		assertEquals(new BigDecimal("1.03"), state);
		// A non-taxable line carries a STATE tax entry whose amount is null, not zero.
		assertNull(water.findTaxByName("STATE").getAmount());
	}

	@Test
	public void giftCardIsClaimedWithItsCvvAndPaysFromItsBalance() {
		signUp("5551230003", "pw");
		CreateGiftRequest claim = new CreateGiftRequest().setIssuance(false).setCardNumber("6006491234567890").setCvv("999");
		Outcome<PMConsumerPass> refused = new Outcome<>();
		await(PassMarketConsumerAPI.createGiftCard(GIFT, claim, refused), refused);
		// The wrong CVV is refused with HTTP 400.
		assertEquals(iM3HttpStatus.BAD_REQUEST, refused.error.getHttpResponse().getStatusCode());
		Outcome<PMConsumerPass> claimed = new Outcome<>();
		// setCvv changes the same request and returns it, so the second claim differs only in the
		// CVV.
		String passId = ok(PassMarketConsumerAPI.createGiftCard(GIFT, claim.setCvv("123"), claimed), claimed).getPassId();

		Order order = new Order();
		order.setItems(Collections.singletonList(item("Bottled Water", 1)));
		order.setGiftCard(new GiftCard(details(passId)));
		// The claimed card starts at a balance of 25.
		assertEquals(0, new BigDecimal("25").compareTo(order.getGiftCard().getBalance()));
		place(order, null);
		// Worked example: 25 minus the 1.50 bottled water, which carries no tax, leaves 23.50.
		assertEquals(new BigDecimal("23.50"), new GiftCard(details(passId)).getBalance());
	}

	@Test
	public void servedPassPassesTheAppsSignatureCheckAndRedeemsOnce() throws Exception {
		signUp("5551230004", "pw");
		String passId = createPass(COUPON).getPassId();
		Application app = RuntimeEnvironment.getApplication();
		Pass pass;
		// Downloads the pass file from the same URL the app uses for a pass id.
		try (InputStream in = new URL(IntentHelper.getDownloadUrl(passId)).openStream()) {
			pass = Pass.importPass(app, in);
		}
		assertEquals(passId, pass.getSerialNumber());
		// The served pass must pass the app's own signature check.
		assertTrue(pass.verifySignature(app));

		Outcome<Void> redeemed = new Outcome<>(), again = new Outcome<>();
		ok(PassMarketConsumerAPI.redeemPass(passId, redeemed), redeemed);
		await(PassMarketConsumerAPI.redeemPass(passId, again), again);
		// A second redeem of the same pass must fail with HTTP 302.
		assertEquals(iM3HttpStatus.FOUND, again.error.getHttpResponse().getStatusCode());
	}

	@Test
	public void refusesUnverifiedUserWrongPasswordExpiredTokenAndBadSignature() {
		Outcome<Void> registered = new Outcome<>();
		ok(PassMarketConsumerAPI.register(new ConsumerRegisterRequest().setEmailAddress("a@example.com"), true, registered), registered);
		Outcome<PMConsumer> unverified = new Outcome<>();
		// Registered by email but never verified, so the login must be refused as not verified.
		await(PassMarketConsumerAPI.logIn(ConsumerLoginRequest.createWithEmail("a@example.com", "x"), unverified), unverified);
		assertEquals(PMTypes.ErrorType.CONSUMER_NOT_VERIFIED, unverified.error.getErrorCode());

		signUp("5551230005", "right");
		Outcome<PMConsumer> wrong = new Outcome<>();
		await(PassMarketConsumerAPI.logIn(ConsumerLoginRequest.createWithPrimaryPhone("5551230005", "wrong"), wrong), wrong);
		assertEquals(PMTypes.ErrorType.CONSUMER_NOT_AUTHORIZED, wrong.error.getErrorCode());

		// A negative lifetime makes the server hand out tokens that have already expired.
		server().setTokenLifetimeMillis(-1);
		try {
			logIn("5551230005", "right");
		} finally {
			// Restored to 24 hours (86,400,000 ms) in finally, because the server is shared with
			// later tests.
			server().setTokenLifetimeMillis(24L * 3600 * 1000);
		}
		// The expired token must not count as authenticated.
		assertFalse(PassMarketConsumerAPI.isAuthenticated());
		Outcome<PMConsumerPass[]> passes = new Outcome<>();
		await(PassMarketConsumerAPI.getPasses(null, passes), passes);
		// Without a valid token, fetching passes must fail with HTTP 401.
		assertEquals(iM3HttpStatus.UNAUTHORIZED, passes.error.getHttpResponse().getStatusCode());

		// Same server and API key but a different secret, so requests are signed with the wrong
		// secret and the server must refuse them.
		PassMarketConsumerAPI.init(RuntimeEnvironment.getApplication(), PassMarketConsumerAPI.getServer(), ReplacementServer.API_KEY, "other-secret");
		Outcome<Void> alive = new Outcome<>();
		await(PassMarketConsumerAPI.isAlive(alive), alive);
		assertEquals(PMTypes.ErrorType.INVALID_REQUEST_SECURITY, alive.error.getErrorCode());
	}
}
