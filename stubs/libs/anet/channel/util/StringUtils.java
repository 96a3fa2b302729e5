/*
 * Stand-in for the Alibaba anet network library's StringUtils (no public artifact): the two checks
 * the app calls.
 */
package anet.channel.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
