package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.request.SetPasswordRequest;
import com.selbetia.passconnect.stubserver.ReplacementServer;
import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.ui.OrderItemQuantityDialog;
import com.smoothiefactory.passconnect.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Order ahead against the replacement server, signed in through a real logIn. */
@RunWith(RobolectricTestRunner.class)
public class OrderAheadTest {
    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = new ReplacementServer();
        server.start(0);
        System.setProperty(ReplacementServer.URL_PROPERTY, server.getUrl());
        call(l -> PassMarketConsumerAPI.register(ConsumerRegisterRequest.createWithEmail("eve@example.com"), true, l));
        SetPasswordRequest password = new SetPasswordRequest().setCode(server.getVerificationCode("eve@example.com")).setPassword("secret1");
        call(l -> PassMarketConsumerAPI.verify("eve@example.com", password, l));
        call(l -> PassMarketConsumerAPI.logIn(ConsumerLoginRequest.createWithEmail("eve@example.com", "secret1"), l));
        assertTrue(PassMarketConsumerAPI.isAuthenticated());
    }

    @After
    public void tearDown() {
        System.clearProperty(ReplacementServer.URL_PROPERTY);
        server.stop();
    }

    /** Runs one API call to its end; a failure fails the test. */
    static void call(java.util.function.Function<PMConnectionListener, PMConnection> api) {
        final boolean[] done = {false};
        final PMError[] error = {null};
        api.apply(new PMConnectionListener() {
            @Override public void onStarted(PMConnection c) {}
            @Override public void onCompleted(Object o) { done[0] = true; }
            @Override public void onFailed(PMError e) { error[0] = e; done[0] = true; }
            @Override public void onCanceled() { done[0] = true; }
        }).start();
        waitFor(() -> done[0]);
        if (error[0] != null) throw new AssertionError(error[0].getMessage());
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void pickStoreBrowseAndFillCart() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.645);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), OrderSelectStoreActivity.class)
                .putExtra("search_request", new SearchRequest().setOrderingEnabled(true));
        OrderSelectStoreActivity picker = Robolectric.buildActivity(OrderSelectStoreActivity.class, drawer).setup().get();
        ListView stores = (ListView) picker.findViewById(R.id.list);
        waitFor(() -> picker.accountAdapter.getCount() > 1);
        assertEquals(2, picker.accountAdapter.getCount()); // the "nearby" header and the one store that takes orders
        shadowOf(stores).performItemClick(1);

        OrderAheadActivity order = next(picker, OrderAheadActivity.class);
        assertEquals("Smoothie Factory Downtown", order.getTitle().toString());

        // two Strawberry Banana with the protein boost, one Mango Tango
        OrderItemQuantityDialog dialog = openItem(order, "Strawberry Banana");
        ListView modifiers = (ListView) dialog.getView().findViewById(R.id.list_view);
        modifiers.getAdapter().getView(0, null, modifiers).performClick();
        dialog.getView().findViewById(R.id.btn_increment).performClick();
        dialog.getView().findViewById(R.id.btn_add_to_order).performClick();
        openItem(order, "Mango Tango").getView().findViewById(R.id.btn_add_to_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(order, R.id.cart_item_count));
        assertEquals("$16.97", text(order, R.id.cart_subtotal));

        // change: the Mango Tango row opens its dialog again; one more
        RecyclerView cart = (RecyclerView) order.findViewById(R.id.item_list);
        cart.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderItemQuantityDialog change = dialog(order);
        change.getView().findViewById(R.id.btn_increment).performClick();
        change.getView().findViewById(R.id.btn_add_to_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(order, R.id.cart_item_count));
        assertEquals("$22.46", text(order, R.id.cart_subtotal));

        // swipe the smoothies away
        swipe(cart, 0);
        assertEquals("2", text(order, R.id.cart_item_count));
        assertEquals("$10.98", text(order, R.id.cart_subtotal));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the menu, then taps the named item's row. */
    static OrderItemQuantityDialog openItem(OrderAheadActivity activity, String name) {
        ListView menu = (ListView) activity.getFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.list_view);
        waitFor(() -> menu.getAdapter() != null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ListItem row = (ListItem) menu.getAdapter().getItem(i);
            if (row.getValue() instanceof PMInventoryItem && name.equals(((PMInventoryItem) row.getValue()).getName())) {
                shadowOf(menu).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return dialog(activity);
            }
        }
        throw new AssertionError(name + " not on the menu");
    }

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
            java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            java.lang.reflect.Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
            decorations.setAccessible(true);
            ItemTouchHelper helper = null;
            for (Object d : (java.util.List<?>) decorations.get(list)) if (d instanceof ItemTouchHelper) helper = (ItemTouchHelper) d;
            ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
