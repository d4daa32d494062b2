/*
 * Each test sets status and body, runs one API call through ServerTestSupport.await, then checks
 * the request this local HttpServer recorded and what the listener received. The server binds a
 * free loopback port. The URL property points the API at it and is cleared afterwards, so the
 * address does not outlive the test.
 */
package com.selbetia.passconnect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selbetia.passconnect.ServerTestSupport.await;

import android.app.Application;
import android.content.Context;

import com.selbetia.passconnect.ServerTestSupport.Outcome;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.stubserver.ReplacementServer;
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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** PassMarketConsumerAPI calls through PMConnection and the Apache adapter against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassMarketConsumerAPITest {

    private HttpServer server;
    private HttpExchange lastExchange;
    /**
     * Set by a test before its call; the handler answers every request with these.
     */
    private int status;
    private String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastExchange = exchange;
            byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that there is no response body.
            exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                try (OutputStream os = exchange.getResponseBody()) { os.write(bytes); }
            }
            exchange.close();
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        // A fixed device UUID is stored before init runs, so init finds it already in place.
        context.getSharedPreferences("passmarket_consumer_api", Context.MODE_PRIVATE).edit()
                .putString("pref_device_uuid", "0f8f2a52-8a4e-4c3e-9a0e-2b1d3c4e5f60").commit();
        PassMarketConsumerAPI.init(context, PassMarketConsumerAPI.Server.DEVELOPMENT, "key", "secret");
        // The request URI asserted below is recorded only if calls go to the address in this
        // property.
        System.setProperty(ReplacementServer.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stopping with delay 0 frees the port at once.
        server.stop(0);
        System.clearProperty(ReplacementServer.URL_PROPERTY);
    }

    @Test
    public void searchSendsSignedRequestAndParsesAccounts() throws Exception {
        status = 200;
        body = "{\"Page\":2,\"TotalResultCount\":1,\"Results\":[{\"AccountId\":\"a1\",\"AccountName\":\"Cafe\"}]}";
        SearchRequest request = new SearchRequest().setKeyword("hot dog!").setLatitude(37.5).setLongitude(-122.1)
                .setAgencyId("5").setPage(2);

        Outcome<SearchAccountResponse> outcome = new Outcome<>();
        await(PassMarketConsumerAPI.searchForAccounts(request, outcome), outcome);

        // Worked example: the keyword "hot dog!" loses its "!" and its space becomes %20, 37.5 and
        // -122.1 are written with six decimals, and agencyId and page go into the query.
        assertEquals("/api/search/a/pc/hot%20dog/37.500000/-122.100000?agencyId=5&page=2",
                lastExchange.getRequestURI().toString());
        // The signature is the key given to init, then 64 lowercase hex digits.
        assertTrue(lastExchange.getRequestHeaders().getFirst("Authorization").matches("Pass key:[0-9a-f]{64}"));
        assertEquals("application/json", lastExchange.getRequestHeaders().getFirst("Accept"));
        assertEquals("Cafe", outcome.result.getResults()[0].getAccountName());
        // Page comes from the parsed body, not from the request.
        assertEquals(2, outcome.result.getPage());
    }

    @Test
    public void errorBodyReachesPMError() throws Exception {
        status = 400;
        // A 400 answer with an error body must arrive through onFailed with the code mapped, the
        // message kept and the HTTP status attached.
        body = "{\"ErrorCode\":100009,\"Message\":\"Taken\"}";
        Outcome<com.selbetia.passconnect.api.response.ValidateUsernameResponse> outcome = new Outcome<>();
        await(PassMarketConsumerAPI.validateUsername("a@b.c", outcome), outcome);

        assertNull(outcome.result);
        assertEquals(PMTypes.ErrorType.USER_ALREADY_EXISTS, outcome.error.getErrorCode());
        assertEquals("Taken", outcome.error.getMessage());
        assertEquals(iM3HttpResponse.iM3HttpStatus.BAD_REQUEST, outcome.error.getHttpResponse().getStatusCode());
    }
}
