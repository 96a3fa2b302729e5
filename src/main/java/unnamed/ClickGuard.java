package unnamed;

import android.os.SystemClock;

import java.security.NoSuchAlgorithmException;

/**
 * 防止重复点击, and the MD5 digest for passwords and request signatures.
 */
public class ClickGuard {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True for a click that comes within MIN_CLICK_INTERVAL ms of the last accepted one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static String md5(String text) {
        try {
            return PasswordHasher.md5(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
