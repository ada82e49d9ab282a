package com.evtano.meilleurescitations;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import quotesapi.QuotesApiServer;

/**
 * Shared by the tests and the start: the quotes API stand-in on a free port of this machine,
 * with ApiManager pointed at it, and a wait that lets the paused main looper run.
 */
public final class TestSupport {

    public static final QuotesApiServer SERVER;

    static {
        try {
            SERVER = QuotesApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("quotes.api.url", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lets pending main-looper work and short background work finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
