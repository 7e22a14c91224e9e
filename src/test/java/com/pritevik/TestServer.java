package com.pritevik;

import android.os.Looper;

import com.pritevik.stubserver.StubServer;

import org.robolectric.Shadows;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Starts the server stand-in once, on the port that the build reserved and that the settings
 * amigo.api.host and amigo.oss.endpoint already name (see the pom's surefire configuration), and
 * waits for the app's requests, whose results arrive on the main looper.
 */
public final class TestServer {

    private static boolean started;

    private TestServer() {
    }

    public static synchronized void start() {
        if (started) return;
        try {
            StubServer.start(URI.create(System.getProperty("amigo.api.host")).getPort(), null);
        } catch (Exception e) {
            throw new IllegalStateException("the server stand-in did not start", e);
        }
        started = true;
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes and returns the first value, or throws the error, of a request of the app. */
    public static <T> T await(Observable<T> request) {
        final AtomicReference<Object> result = new AtomicReference<>();
        request.first().subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            Throwable error = (Throwable) result.get();
            throw error instanceof RuntimeException ? (RuntimeException) error : new IllegalStateException(error);
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }
}
