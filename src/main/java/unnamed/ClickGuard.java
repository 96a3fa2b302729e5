package unnamed;

import android.os.SystemClock;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Drops taps that follow an accepted tap too closely, so one press starts one action; also the
 * MD5 digest for passwords and request signatures.
 */
public class ClickGuard {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True for a tap that comes within the interval after the last accepted tap; such a tap is
     * not recorded, so the window is measured from the tap that went through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now > lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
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

    /**
     * A new id each call, e.g. to mark one attempt of a request so the server can spot repeats.
     */
    public static String createUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
