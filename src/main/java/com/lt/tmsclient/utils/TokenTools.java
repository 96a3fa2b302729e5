package com.lt.tmsclient.utils;

import java.util.UUID;

/**
 * Login tokens for the quote server.
 */
public class TokenTools {

    /**
     * The user id followed by a random part, so each call gives a new token for that user.
     */
    public static String createToken(String userId) {
        return userId + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
