package com.pritevik;

import com.pritevik.stubserver.StubServer;

import java.net.URI;

/**
 * Starts the server stand-in once, on the port that the build reserved and that the settings
 * amigo.api.host and amigo.oss.endpoint already name (see the pom's surefire configuration).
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
}
