package unnamed;

import android.util.Log;

/**
 * Util Class designed to log out deprecated XML Attributes
 */
public class DeprecatedAttrLogger {

    static final String LOG_TAG = "PullToRefresh";

    /**
     * Only writes a warning; the attribute value and inflation are left untouched.
     */
    public static void logDeprecatedAttr(String deprecated, String replacement) {
        Log.w(LOG_TAG, "You're using the deprecated " + deprecated
                + " attr, please switch over to " + replacement);
    }

}
