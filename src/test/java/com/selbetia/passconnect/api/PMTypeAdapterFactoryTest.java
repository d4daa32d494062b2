/*
 * Runs 2000 parses of one login answer across four pool threads and requires every parsed expiry
 * to be the same instant, so date parsing that shares state between threads shows up as a wrong
 * value or a thrown error.
 */
package com.selbetia.passconnect.api;

import static org.junit.Assert.assertEquals;

import com.selbetia.passconnect.api.response.ConsumerLoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Answers are parsed on several background threads at once (the search screen asks for two lists together). */
@RunWith(RobolectricTestRunner.class)
public class PMTypeAdapterFactoryTest {

    @Test
    public void datesParseRightOnConcurrentThreads() throws Exception {
        String json = "{\"AuthorizationTokenExpirationDateTime\":\"2026-12-18T10:31:35.123Z\"}";
        // The instant the string must parse to, in the milliseconds getTime returns.
        long expected = 1797589895123L;
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Long>> parses = new ArrayList<>();
            // Far more tasks than threads, so parses on different threads overlap many times.
            for (int i = 0; i < 2000; i++) {
                parses.add(pool.submit((Callable<Long>) () ->
                        ConsumerLoginResponse.fromJson(json).getAuthorizationTokenExpirationDateTime().getTime()));
            }
            for (Future<Long> parse : parses) {
                // get rethrows any parse exception as an ExecutionException, which fails the test
                // as well.
                assertEquals(expected, (long) parse.get());
            }
        } finally {
            // Shut down in finally, so the threads end even when an assertion has failed.
            pool.shutdown();
        }
    }
}
