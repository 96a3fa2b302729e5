package com.talrivex.magnifier;

import java.io.IOException;

import standin.backend.BackendStandin;
import standin.quote.QuoteStandIn;

/**
 * One backend stand-in for the whole test run, and the settings that point the app at it. ApiUrls
 * reads the domain once, so every test class shares this one. A quote stand-in on free ports serves
 * the live quotes of a logged-in user's main shell, so no test dials the quote servers' own ports.
 */
public final class TestBackend {

    private static BackendStandin standin;
    private static QuoteStandIn quotes;

    private TestBackend() {
    }

    public static synchronized BackendStandin get() throws IOException {
        if (standin == null) {
            standin = new BackendStandin().start(0);
            System.setProperty("api.scheme", "http://");
            System.setProperty("api.domain", "127.0.0.1:" + standin.port());
            // the quotes carry this backend's prices, at which its orders fill and close
            quotes = new QuoteStandIn(1, 500).quoting(standin::quote);
            quotes.start(0, 0);
            System.setProperty("standin.quotePorts", quotes.port(0) + "," + quotes.port(1));
            // the app's fallbacks for the quote servers and the flash news: this machine too
            System.setProperty("tms.host", "127.0.0.1");
            System.setProperty("flash.base", "http://127.0.0.1:" + standin.port());
        }
        return standin;
    }

    /** The quote stand-in that get() started. */
    public static synchronized QuoteStandIn quotes() throws IOException {
        get();
        return quotes;
    }
}
