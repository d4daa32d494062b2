package com.selbetia.passconnect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.request.ConsumerLoginRequest;
import com.selbetia.passconnect.api.request.ConsumerRegisterRequest;
import com.selbetia.passconnect.api.request.SetPasswordRequest;
import com.selbetia.passconnect.stubserver.ReplacementServer;

/**
 * The replacement server for the tests: one per test class loader, on a free loopback port, with the app's
 * setting pointed at it before MainApp starts (HostedMainApp asks for it first); and API calls run to their end.
 */
public final class ServerTestSupport {

    private static ReplacementServer server;

    private ServerTestSupport() {
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = new ReplacementServer();
                server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(ReplacementServer.URL_PROPERTY, server.getUrl());
        return server;
    }

    /** Keeps whichever outcome arrives. */
    public static class Outcome<T> implements PMConnectionListener<T> {
        public T result;
        public PMError error;
        public boolean done;
        @Override public void onStarted(PMConnection<T> connection) {}
        @Override public void onCompleted(T response) { result = response; done = true; }
        @Override public void onFailed(PMError e) { error = e; done = true; }
        @Override public void onCanceled() { done = true; }
    }

    /** Runs the main looper until the connection has answered. */
    public static <T> Outcome<T> await(PMConnection<?> connection, Outcome<T> outcome) {
        connection.start();
        idleUntil(() -> outcome.done);
        return outcome;
    }

    /** Runs the main looper (background work posts back to it) until the condition holds, 10 s at most. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers a phone number, verifies it with the code the server sent and logs in, as the sign-in screens do. */
    public static PMConsumer signUp(String phone, String password) {
        Outcome<Void> registered = new Outcome<>();
        await(PassMarketConsumerAPI.register(new ConsumerRegisterRequest().setPrimaryPhone(phone), true, registered), registered);
        assertTrue("register: " + registered.error, registered.error == null);
        Outcome<Void> verified = new Outcome<>();
        SetPasswordRequest code = new SetPasswordRequest().setCode(server().getVerificationCode(phone)).setPassword(password);
        await(PassMarketConsumerAPI.verify(phone, code, verified), verified);
        assertTrue("verify: " + verified.error, verified.error == null);
        return logIn(phone, password);
    }

    /** Logs in through the app's API; the token is stored as after the password screen. */
    public static PMConsumer logIn(String phone, String password) {
        Outcome<PMConsumer> consumer = new Outcome<>();
        await(PassMarketConsumerAPI.logIn(ConsumerLoginRequest.createWithPrimaryPhone(phone, password), consumer), consumer);
        assertNotNull("logIn: " + consumer.error, consumer.result);
        return consumer.result;
    }
}
