package com.example.primeiroapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

// Runs against the stand-in server of stubs/, started once on a free port of this machine
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static String server;

    @Before
    public void pointServersAtStub() throws Exception {
        if (server == null) {
            server = "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort();
        }
        System.setProperty(Utils.SERVER_PROPERTY, server);
    }

    // Lets background fetches finish and their results reach the main thread
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
