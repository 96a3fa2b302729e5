package com.talrivex.magnifier;

import java.io.IOException;

import standin.backend.BackendStandin;

/**
 * One backend stand-in for the whole test run, and the settings that point the app at it. ApiUrls
 * reads the domain once, so every test class shares this one.
 */
public final class TestBackend {

    private static BackendStandin standin;

    private TestBackend() {
    }

    public static synchronized BackendStandin get() throws IOException {
        if (standin == null) {
            standin = new BackendStandin().start(0);
            System.setProperty("api.scheme", "http://");
            System.setProperty("api.domain", "127.0.0.1:" + standin.port());
        }
        return standin;
    }
}
