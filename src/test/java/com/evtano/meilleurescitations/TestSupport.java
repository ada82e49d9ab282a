/*
 * Static helpers shared by every Robolectric check here. Loading the class starts QuotesApiServer
 * on port 0 and publishes its base URL in "quotes.api.url" before any activity launches. launch
 * records each ActivityController, so that reset can close them after each check and clear the
 * static state the app keeps between activities. waitFor and settle advance the paused main looper
 * in 50 ms steps with short real sleeps, so background threads get time to post their results.
 */
package com.evtano.meilleurescitations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.model.App;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import quotesapi.QuotesApiServer;

/**
 * Shared by the tests and the start: the quotes API stand-in on a free port of this machine,
 * with ApiManager pointed at it, and a wait that lets the paused main looper run.
 */
public final class TestSupport {

    /**
     * One server for the whole JVM; port 0 lets the system pick a free port.
     */
    public static final QuotesApiServer SERVER;
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    static {
        try {
            SERVER = QuotesApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set in the static block, so the URL exists before the first launch, which must touch
        // this class.
        System.setProperty("quotes.api.url", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** Starts an activity as the system would; reset() closes it. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as the system
        // would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(controller);
        return controller;
    }

    /**
     * Ends the test's process state: closes the launched activities (off the bus) and clears the
     * app's static caches that a new process would not have.
     */
    public static void reset() throws Exception {
        for (ActivityController<?> controller : LAUNCHED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Cleared so a later reset does not close the same controllers again.
        LAUNCHED.clear();
        // Nulls the singletons by reflection, so the next check builds a new database helper and
        // settings object.
        setStatic(QuoteDatabaseHelper.class, "instance", null);
        setStatic(AnalyticsApplication.class, "settings", null);
        // Catalog entries are shared static objects, so their counters and loading flag are put
        // back to zero or false.
        for (int i = 0; i < AppCatalog.apps.size(); i++) {
            App app = AppCatalog.apps.valueAt(i);
            app.order = 0;
            app.unread = 0;
            app.isLoading = false;
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns without running the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Advances the looper clock by 50 ms, then sleeps 10 ms of real time for worker
            // threads.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lets pending main-looper work and short background work finish. */
    public static void settle() throws Exception {
        // Twenty rounds give one second of looper time and at least 200 ms of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
