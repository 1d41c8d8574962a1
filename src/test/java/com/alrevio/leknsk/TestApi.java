package com.alrevio.leknsk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** The stand-in web API for the tests: one server per class loader, the URL setting pointed at it. */
public final class TestApi {
    private static ApiServer server;

    private TestApi() {
    }

    /** Starts the server once; call it before any app class reads network.URLs. */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("leknsk.baseUrl", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper, its clock going on 20 ms a step, until the condition holds (Volley
     * answers on the main thread); 10 s at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
