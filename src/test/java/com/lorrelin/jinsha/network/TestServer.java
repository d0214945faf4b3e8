package com.lorrelin.jinsha.network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;

import stubserver.JinshaServer;

/**
 * Starts the stub server for a test class, and waits for answers that Volley, AsyncTask and
 * Handlers deliver on the main looper, idling it meanwhile.
 */
public final class TestServer {

    public static JinshaServer start() throws Exception {
        return JinshaServer.start(Paths.get("stubs/server/data"), Paths.get("target/stub-server.p12"), "changeit".toCharArray(), 443);
    }

    public static final class Result<T> {
        private volatile boolean done;
        private volatile T value;

        public void set(T value) {
            this.value = value;
            done = true;
        }

        public T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            while (!done) {
                if (System.currentTimeMillis() > end) fail("no answer in time");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return value;
        }
    }
}
