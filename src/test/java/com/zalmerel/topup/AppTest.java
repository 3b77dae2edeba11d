package com.zalmerel.topup;

import android.os.Looper;

import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.controller.ControllerManager;
import com.zalmerel.topup.logic.impl.IApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric with the backend stand-in on its fixed port, fresh
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    /** The phone set to Cuba's time for this test; the zone is restored after it. */
    protected void inCuba() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Havana"));
    }

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    /**
     * The controllers are process-wide singletons, and FileProvider keeps each authority's roots,
     * which lie in this test's folders; the next test's application makes new ones.
     */
    @After
    public void stopBackend() throws Exception {
        server.stop();
        java.util.TimeZone.setDefault(zone);
        for (Field field : ControllerManager.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Field manager = BaseApplication.class.getDeclaredField("controllerManager");
        manager.setAccessible(true);
        manager.set(null, null);
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected IApplicationController controller() {
        return BaseApplication.getControllerManager().getApplicationController();
    }

    /** Runs the main looper, where the network answers arrive, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A service call's outcome: its success flag and result map, once the callback ran. */
    protected static class Outcome {
        public Boolean success;
        public HashMap<String, Object> result;

        public void set(boolean success, HashMap<String, Object> result) {
            this.result = result;
            this.success = success;
        }
    }

    protected Outcome await(java.util.function.Consumer<Outcome> call) {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        await(() -> outcome.success != null);
        return outcome;
    }
}
