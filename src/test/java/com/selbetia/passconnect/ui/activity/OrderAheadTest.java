/*
 * Drives the order-ahead screens end to end under Robolectric against a live test server. Each
 * test signs up a fresh account in setUp, builds an activity with an order or account extra, taps
 * its views, and follows each started intent into the next screen through next(). call() runs one
 * API request to its end, so fixtures such as cartOrder() use the server's own account and
 * inventory. Replies arrive asynchronously, so steps that need data wait through waitFor(). Steps
 * that post UI work idle the main looper before asserting. Saved and favorite orders are read back
 * through SavedOrdersManager.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMPassDetails;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.api.response.StoreInventoryResponse;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.models.HoursOfOperationDay;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.OrderItemQuantityDialog;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.selbetia.passconnect.views.CountrySpinner;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Order ahead against the replacement server, signed in through a real logIn. */
@RunWith(RobolectricTestRunner.class)
public class OrderAheadTest {
    /**
     * Account id of the store every order here is placed at; it is used both as a search filter
     * and as the key for favorites.
     */
    static final String DOWNTOWN = "e2b7a0c4-1d2f-4a3b-8c5d-000000000011";
    /**
     * Sign-up counter: setUp pre-increments it and pads it to four digits, so the first call signs
     * up 5553120001.
     */
    static int users;

    @Before
    public void setUp() {
        // Makes any bindService for this action fail under Robolectric, so the app's bind attempt
        // is refused instead of waiting on a service that does not exist here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ServerTestSupport.signUp("555312" + String.format("%04d", ++users), "secret1");
    }

    /** Runs one API call to its end; a failure fails the test. */
    static Object call(Function<PMConnectionListener, PMConnection> api) {
        // The Outcome is handed to the API as its listener and collects either result or error;
        // await blocks on the connection the API returned until the listener has fired.
        ServerTestSupport.Outcome<Object> outcome = new ServerTestSupport.Outcome<>();
        ServerTestSupport.await(api.apply(outcome), outcome);
        assertNull(outcome.error);
        return outcome.result;
    }

    static void waitFor(BooleanSupplier condition) {
        // Delegates to the shared helper that idles until the condition holds, for steps whose
        // data comes back from the server.
        ServerTestSupport.idleUntil(condition);
    }

    /** The order the cart hands to the pickup screen: two Strawberry Banana and a Mango Tango at Downtown. */
    static Order cartOrder() {
        // Looks up the store by id and reads its inventory, so the order uses whatever items the
        // server holds at positions 0 and 1.
        SearchAccountResponse found = (SearchAccountResponse) call(l -> PassMarketConsumerAPI.searchForAccounts(new SearchRequest().setAccountId(DOWNTOWN), l));
        StoreInventoryResponse inventory = (StoreInventoryResponse) call(l -> PassMarketConsumerAPI.getStoreInventory(DOWNTOWN, l));
        Order order = new Order();
        // The first search hit is taken as the store; an empty result would throw here.
        order.setAccount(found.getResults()[0]);
        OrderItem smoothies = new OrderItem(inventory.getItems().get(0));
        smoothies.setQuantity(2);
        order.getItems().add(smoothies);
        order.getItems().add(new OrderItem(inventory.getItems().get(1)));
        return order;
    }

    /**
     * The order goes in under the "order" extra, and setup() runs the activity through create,
     * start and resume before it is returned.
     */
    static <T extends Activity> T start(Class<T> type, Order order) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("order", order)).setup().get();
    }

    /** Fills the card form as a user types it; the expiry is this month, picked in the month dialog. */
    static void typeCard(CreditCardInfoActivity form, String number) {
        type(form, R.id.first_name, "Eve");
        type(form, R.id.last_name, "Example");
        type(form, R.id.card_number, number);
        type(form, R.id.cvv, "123");
        type(form, R.id.email, "eve@example.com");
        type(form, R.id.address_line_1, "1 Main Street");
        type(form, R.id.city, "Springfield");
        type(form, R.id.postal_code, "62701");
        // The country is picked by the adapter's position for Locale.US rather than by a fixed
        // index, and the idle lets that change settle before a state is chosen.
        CountrySpinner country = (CountrySpinner) form.findViewById(R.id.country);
        country.setSelection(((CountrySpinner.Adapter) country.getAdapter()).getPosition(Locale.US));
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.state)).setSelection(1);
        // The expiry field opens a dialog whose positive button accepts its preselected month.
        form.findViewById(R.id.exp_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting ends the form; a valid card leads to a started activity, and an invalid one
        // leaves an error on the field.
        form.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Pops the intent the previous screen started, asserts its target class, and builds that class
     * from the same intent so every extra carries over.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void pickStoreBrowseAndFillCart() {
        // A fixed last-known GPS fix gives the store picker a position to search near.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.645);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), OrderSelectStoreActivity.class)
                .putExtra("search_request", new SearchRequest().setOrderingEnabled(true));
        // The intent carries a search request limited to stores with ordering enabled.
        OrderSelectStoreActivity picker = Robolectric.buildActivity(OrderSelectStoreActivity.class, drawer).setup().get();
        ListView stores = (ListView) picker.findViewById(R.id.list);
        waitFor(() -> picker.accountAdapter.getCount() > 1);
        assertEquals(2, picker.accountAdapter.getCount()); // the "nearby" header and the one store that takes orders
        // Position 0 is the header, so position 1 is the store.
        shadowOf(stores).performItemClick(1);

        OrderAheadActivity order = next(picker, OrderAheadActivity.class);
        assertEquals("Smoothie Factory Downtown", order.getTitle().toString());

        // two Strawberry Banana with the protein boost, one Mango Tango
        OrderItemQuantityDialog dialog = openItem(order, "Strawberry Banana");
        ListView modifiers = (ListView) dialog.getView().findViewById(R.id.list_view);
        // Tapping modifier row 0 adds the boost; the increment then raises the quantity from 1 to
        // 2.
        modifiers.getAdapter().getView(0, null, modifiers).performClick();
        dialog.getView().findViewById(R.id.btn_increment).performClick();
        dialog.getView().findViewById(R.id.btn_add_to_order).performClick();
        openItem(order, "Mango Tango").getView().findViewById(R.id.btn_add_to_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(order, R.id.cart_item_count));
        // Two boosted smoothies plus one Mango Tango make $16.97; with the next step's figures
        // that is 11.48 + 5.49.
        assertEquals("$16.97", text(order, R.id.cart_subtotal));

        // change: the Mango Tango row opens its dialog again; one more
        RecyclerView cart = (RecyclerView) order.findViewById(R.id.item_list);
        // Adapter position 1 is the Mango Tango line, the second item added.
        cart.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderItemQuantityDialog change = dialog(order);
        change.getView().findViewById(R.id.btn_increment).performClick();
        change.getView().findViewById(R.id.btn_add_to_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(order, R.id.cart_item_count));
        // One more Mango Tango adds 22.46 − 16.97 = $5.49.
        assertEquals("$22.46", text(order, R.id.cart_subtotal));

        // swipe the smoothies away
        swipe(cart, 0);
        assertEquals("2", text(order, R.id.cart_item_count));
        // With the smoothie line gone, two Mango Tango remain: 2 × 5.49 = $10.98.
        assertEquals("$10.98", text(order, R.id.cart_subtotal));
    }

    @Test
    public void pickUpReviewPayAndSaveFavorite() {
        OrderPickUpActivity pickup = start(OrderPickUpActivity.class, cartOrder());
        // Continue stays disabled until the pickup screen has loaded what it needs from the
        // server.
        waitFor(() -> pickup.findViewById(R.id.btn_continue).isEnabled());
        pickup.findViewById(R.id.btn_continue).performClick();

        OrderReviewActivity review = next(pickup, OrderReviewActivity.class);
        // cartOrder has no modifiers, so its subtotal of $15.47 is below the $16.97 of the
        // browsing test; subtotal plus $1.28 tax gives the $16.75 total.
        assertEquals("$15.47", text(review, R.id.subtotal));
        assertEquals("$1.28", text(review, R.id.tax));
        assertEquals("$16.75", text(review, R.id.total));
        review.findViewById(R.id.btn_continue).performClick();

        // Android Pay's ready check answers not ready: only the card choice is offered
        PaymentMethodActivity method = next(review, PaymentMethodActivity.class);
        waitFor(() -> method.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        assertEquals("$16.75", text(method, R.id.payment_amount));
        method.findViewById(R.id.btn_pay_credit_card).performClick();

        OrderCreditCardActivity card = next(method, OrderCreditCardActivity.class);
        typeCard(card, "4111111111111111");
        OrderConfirmPaymentActivity confirm = next(card, OrderConfirmPaymentActivity.class);
        confirm.findViewById(R.id.btn_action).performClick();
        // Placing the order is a server round trip, so the test waits until the next screen has
        // been started.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        OrderReceiptActivity receipt = next(confirm, OrderReceiptActivity.class);
        assertTrue(text(receipt, R.id.confirmation_number).matches("\\d+"));
        // The first tender row sits directly after the tenders divider and should carry the whole
        // total.
        assertTrue(((TextView) ((ViewGroup) receipt.findViewById(R.id.receipt_container)).getChildAt(
                ((ViewGroup) receipt.findViewById(R.id.receipt_container)).indexOfChild(receipt.findViewById(R.id.tenders_divider)) + 1)
                .findViewById(R.id.payment_amount)).getText().toString().equals("$16.75"));
        ((android.widget.Switch) receipt.findViewById(R.id.save_order_switch)).setChecked(true);
        type(receipt, R.id.save_order_name, "Usual");
        // Leaving with the switch on saves the order as a favorite under the typed name.
        receipt.onBackPressed();

        assertEquals("Usual", SavedOrdersManager.getFavoriteOrders(DOWNTOWN).get(0).getNotes());
        // The last order keeps its two line items, not the three units they add up to.
        assertEquals(2, SavedOrdersManager.getLastOrder().getItems().size());
    }

    @Test
    public void payPartlyWithAGiftCardTheUserHolds() {
        // Issues a gift card to this account from a card template, then reloads the app's pass
        // list so the review screen sees the card.
        PMConsumerPass pass = (PMConsumerPass) call(l -> PassMarketConsumerAPI.createGiftCard("5f3c0e2a-1000-4000-8000-000000000104",
                new CreateGiftRequest().setCardNumber("6006490000002222").setCvv("222"), l));
        MainApp.getInstance().setPasses((PMConsumerPass[]) call(l -> PassMarketConsumerAPI.getPasses(MainApp.getInstance().getAgencyId(), l)));
        Order order = cartOrder();
        // Four of the first item raise the total to $27.55.
        order.getItems().get(0).setQuantity(4);
        order.setDate(Calendar.getInstance());

        OrderReviewActivity review = start(OrderReviewActivity.class, order);
        assertEquals("$27.55", text(review, R.id.total));
        review.findViewById(R.id.btn_continue).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(review).getNextStartedActivity();
        assertEquals(SelectGiftCardActivity.class.getName(), picker.getComponent().getClassName());
        GiftCard giftCard = new GiftCard((PMPassDetails) call(l -> PassMarketConsumerAPI.getPassDetails(pass.getPassId(), l)));
        // Feeds the card picked on the server back to the review screen as the selection screen's
        // result.
        shadowOf(review).receiveResult(picker, 302, new Intent().putExtra("gift_card", giftCard));

        OrderConfirmPaymentActivity giftOnly = next(review, OrderConfirmPaymentActivity.class);
        // Only $2.55 of the $27.55 is charged to the gift card, so the rest must go to a credit
        // card.
        assertEquals("$2.55", text(giftOnly, R.id.amount));
        giftOnly.findViewById(R.id.btn_action).performClick();
        PaymentMethodActivity method = next(giftOnly, PaymentMethodActivity.class);
        method.findViewById(R.id.btn_pay_credit_card).performClick();
        OrderCreditCardActivity card = next(method, OrderCreditCardActivity.class);
        typeCard(card, "4111111111111111");
        OrderConfirmPaymentActivity confirm = next(card, OrderConfirmPaymentActivity.class);
        confirm.findViewById(R.id.btn_action).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        OrderReceiptActivity receipt = next(confirm, OrderReceiptActivity.class);
        ViewGroup rows = (ViewGroup) receipt.findViewById(R.id.receipt_container);
        int tenders = rows.indexOfChild(receipt.findViewById(R.id.tenders_divider));
        assertEquals("$2.55", ((TextView) rows.getChildAt(tenders + 1).findViewById(R.id.payment_amount)).getText().toString());
        // The two tenders, in order after the divider, add back up to the total: 2.55 + 25.00 =
        // 27.55.
        assertEquals("$25.00", ((TextView) rows.getChildAt(tenders + 2).findViewById(R.id.payment_amount)).getText().toString());
    }

    @Test
    public void reorderTheLastOrderAndAFavorite() {
        Order placed = cartOrder();
        // The same order is stored both as the last order and, after it gets a note, as a
        // favorite.
        SavedOrdersManager.saveLastOrder(placed);
        placed.setNotes("Usual");
        SavedOrdersManager.addFavoriteOrder(placed);

        OrderAheadActivity activity = Robolectric.buildActivity(OrderAheadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderAheadActivity.class).putExtra("account", placed.getAccount())).setup().get();
        ListView menu = (ListView) activity.getFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.list_view);
        waitFor(() -> menu.getAdapter() != null);
        // The single header row holds the last order; clicking position 0 adds its three units to
        // the cart.
        assertEquals(1, menu.getHeaderViewsCount());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals("3", text(activity, R.id.cart_item_count));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView favorites = (ListView) activity.getFragmentManager().findFragmentByTag("favorites").getView().findViewById(R.id.list_view);
        assertEquals("Usual", ((Order) favorites.getAdapter().getItem(0)).getNotes());
        shadowOf(favorites).performItemClick(0);
        // The favorite adds another copy, so the cart doubles: 6 units and 2 × 15.47 = $30.94.
        assertEquals("6", text(activity, R.id.cart_item_count));
        assertEquals("$30.94", text(activity, R.id.cart_subtotal));
    }

    @Test
    public void anEmptyCartGoesNowhere() {
        OrderAheadActivity activity = Robolectric.buildActivity(OrderAheadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderAheadActivity.class).putExtra("account", cartOrder().getAccount())).setup().get();
        // With nothing in the cart, placing the order shows a toast and starts no activity.
        activity.findViewById(R.id.btn_place_order).performClick();
        assertEquals("Your cart is empty.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickupOffersOnlyTimesWithinTheStoreHours() {
        // The default time zone is set before the activity builds its time slots, so hours read
        // back below match the seeded ones.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the seeded hours are UTC times of day
        OrderPickUpActivity pickup = start(OrderPickUpActivity.class, cartOrder());
        waitFor(() -> pickup.findViewById(R.id.btn_continue).isEnabled());
        Spinner days = (Spinner) pickup.findViewById(R.id.day_spinner);
        Calendar slot = Calendar.getInstance();
        for (int d = 0; d < days.getAdapter().getCount(); d++) {
            for (Date time : ((HoursOfOperationDay) days.getAdapter().getItem(d)).getDates()) {
                slot.setTime(time);
                // Each slot becomes minutes since midnight, e.g. 7:30 gives 450, checked against
                // 420 to 1320.
                int minutes = slot.get(Calendar.HOUR_OF_DAY) * 60 + slot.get(Calendar.MINUTE);
                // Downtown opens at 7:00 (8:00 Saturday, 9:00 Sunday) and closes by 22:00
                assertTrue(time.toString(), minutes >= 7 * 60 && minutes <= 22 * 60);
            }
        }
    }

    @Test
    public void aBadCardNumberIsRefused() {
        Order order = cartOrder();
        order.setDate(Calendar.getInstance());
        OrderCreditCardActivity card = start(OrderCreditCardActivity.class, order);
        // This number is the accepted test number with its last digit changed.
        typeCard(card, "4111111111111112");
        assertEquals("Invalid card number.", String.valueOf(((TextView) card.findViewById(R.id.card_number)).getError()));
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void anOrderTheServerRefusesIsNotConfirmed() {
        Order order = cartOrder();
        order.setDate(Calendar.getInstance());
        // A gift card number the server does not know, with balance equal to the total so the card
        // alone pays.
        GiftCard unknown = new GiftCard();
        unknown.setCardNumber("6006490000000000");
        unknown.setBalance(order.getTotal());
        order.setGiftCard(unknown);
        OrderConfirmPaymentActivity confirm = start(OrderConfirmPaymentActivity.class, order);
        confirm.findViewById(R.id.btn_action).performClick();
        // The progress dialog shown during the request is skipped; the wait ends at the dialog
        // that follows it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(confirm.getString(R.string.order_confirm_failed_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // A refused order is not stored as the last order.
        assertNull(SavedOrdersManager.getLastOrder());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the menu, then taps the named item's row. */
    static OrderItemQuantityDialog openItem(OrderAheadActivity activity, String name) {
        // The menu fragment fills its list only after the inventory arrives, so the adapter is
        // waited for first.
        ListView menu = (ListView) activity.getFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.list_view);
        waitFor(() -> menu.getAdapter() != null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ListItem row = (ListItem) menu.getAdapter().getItem(i);
            // Only rows holding an inventory item are matched by name; section rows are skipped.
            if (row.getValue() instanceof PMInventoryItem && name.equals(((PMInventoryItem) row.getValue()).getName())) {
                shadowOf(menu).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                // The idle lets the quantity dialog fragment attach before it is looked up.
                return dialog(activity);
            }
        }
        throw new AssertionError(name + " not on the menu");
    }

    /**
     * Returns the last added quantity dialog in the fragment list, or null when none is shown.
     */
    static OrderItemQuantityDialog dialog(Activity activity) {
        OrderItemQuantityDialog found = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof OrderItemQuantityDialog && f.isAdded()) found = (OrderItemQuantityDialog) f;
        }
        return found;
    }

    /** A swipe toward the start on a cart row, as ItemTouchHelper reports it. */
    static void swipe(RecyclerView list, int position) {
        try {
            // The helper's callback is private, so the test reads it through reflection.
            java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            java.lang.reflect.Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
            decorations.setAccessible(true);
            ItemTouchHelper helper = null;
            // An attached ItemTouchHelper registers itself as one of the list's item decorations,
            // which is how it is found; if several are found, the last one is used.
            for (Object d : (java.util.List<?>) decorations.get(list)) if (d instanceof ItemTouchHelper) helper = (ItemTouchHelper) d;
            ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        // Idles so the adapter's removal and the cart totals update before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
