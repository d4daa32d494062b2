package com.selbetia.passconnect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** PassMarketConsumerAPI calls through PMConnection and the Apache adapter against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassMarketConsumerAPITest {

    private HttpServer server;
    private HttpExchange lastExchange;
    private int status;
    private String body;

    /** Listener that keeps whichever outcome arrives. */
    private static class Outcome<T> implements PMConnectionListener<T> {
        T result;
        PMError error;
        boolean done;
        @Override public void onStarted(PMConnection<T> connection) {}
        @Override public void onCompleted(T response) { result = response; done = true; }
        @Override public void onFailed(PMError e) { error = e; done = true; }
        @Override public void onCanceled() { done = true; }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastExchange = exchange;
            byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                try (OutputStream os = exchange.getResponseBody()) { os.write(bytes); }
            }
            exchange.close();
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("passmarket_consumer_api", Context.MODE_PRIVATE).edit()
                .putString("pref_device_uuid", "0f8f2a52-8a4e-4c3e-9a0e-2b1d3c4e5f60").commit();
        PassMarketConsumerAPI.init(context, PassMarketConsumerAPI.Server.DEVELOPMENT, "key", "secret");
        // Until the Server enum takes its URL from a setting, point DEVELOPMENT at the loopback server.
        Field apiUrl = PassMarketConsumerAPI.Server.class.getDeclaredField("mApiUrl");
        apiUrl.setAccessible(true);
        apiUrl.set(PassMarketConsumerAPI.Server.DEVELOPMENT, "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(PMConnection<?> connection, Outcome<?> outcome) throws InterruptedException {
        connection.start();
        for (int i = 0; i < 1000 && !outcome.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", outcome.done);
    }

    @Test
    public void searchSendsSignedRequestAndParsesAccounts() throws Exception {
        status = 200;
        body = "{\"Page\":2,\"TotalResultCount\":1,\"Results\":[{\"AccountId\":\"a1\",\"AccountName\":\"Cafe\"}]}";
        SearchRequest request = new SearchRequest().setKeyword("hot dog!").setLatitude(37.5).setLongitude(-122.1)
                .setAgencyId("5").setPage(2);

        Outcome<SearchAccountResponse> outcome = new Outcome<>();
        await(PassMarketConsumerAPI.searchForAccounts(request, outcome), outcome);

        assertEquals("/api/search/a/pc/hot%20dog/37.500000/-122.100000?agencyId=5&page=2",
                lastExchange.getRequestURI().toString());
        assertTrue(lastExchange.getRequestHeaders().getFirst("Authorization").matches("Pass key:[0-9a-f]{64}"));
        assertEquals("application/json", lastExchange.getRequestHeaders().getFirst("Accept"));
        assertEquals("Cafe", outcome.result.getResults()[0].getAccountName());
        assertEquals(2, outcome.result.getPage());
    }

    @Test
    public void errorBodyReachesPMError() throws Exception {
        status = 400;
        body = "{\"ErrorCode\":100009,\"Message\":\"Taken\"}";
        Outcome<com.selbetia.passconnect.api.response.ValidateUsernameResponse> outcome = new Outcome<>();
        await(PassMarketConsumerAPI.validateUsername("a@b.c", outcome), outcome);

        assertNull(outcome.result);
        assertEquals(PMTypes.ErrorType.USER_ALREADY_EXISTS, outcome.error.getErrorCode());
        assertEquals("Taken", outcome.error.getMessage());
        assertEquals(iM3HttpResponse.iM3HttpStatus.BAD_REQUEST, outcome.error.getHttpResponse().getStatusCode());
    }

    @Test
    public void unauthorizedFails() throws Exception {
        status = 401;
        body = null;
        Outcome<com.selbetia.passconnect.api.models.PMConsumer> outcome = new Outcome<>();
        await(PassMarketConsumerAPI.getConsumer(outcome), outcome);

        assertEquals(iM3HttpResponse.iM3HttpStatus.UNAUTHORIZED, outcome.error.getHttpResponse().getStatusCode());
        assertEquals(HttpStatusCode.UNAUTHORIZED, HttpStatusCode.getByStatusCode(outcome.error.getHttpResponse().getStatusCode()));
        assertNull(outcome.error.getErrorCode());
    }
}
