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
import com.smoothiefactory.passconnect.R;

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
        for (int i=0;i<100;i++){ try{Thread.sleep(20);}catch(Exception e){} shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("DBG providers=" + ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).getProviders(true) + " conn=" + picker.workerFragment.getConnection() + " lat=" + picker.searchRequest.getLatitude() + " count=" + picker.accountAdapter.getCount()+ " footers="+stores.getFooterViewsCount());
        waitFor(() -> picker.accountAdapter.getCount() > 1);
        assertEquals(2, picker.accountAdapter.getCount()); // the "nearby" header and the one store that takes orders
        shadowOf(stores).performItemClick(1);

        OrderAheadActivity order = next(picker, OrderAheadActivity.class);
        assertEquals("Smoothie Factory Downtown", order.getTitle().toString());
    }
}
