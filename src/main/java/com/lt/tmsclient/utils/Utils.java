package com.lt.tmsclient.utils;

/**
 * String checks. null and "" both count as empty, which is how an empty host means "all clients".
 */
public class Utils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
