/*
 * Stand-in for the Tencent open SDK's Util (not served by Maven Central): the one helper the app calls.
 */
package com.tencent.open.utils;

public class Util {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
