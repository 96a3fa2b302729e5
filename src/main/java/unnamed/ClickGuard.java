package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 防止重复点击, the MD5 digest for passwords and request signatures, and small helpers the
 * screens share (clipboard, ids, bank icons).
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

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * A new id for one operation (the externalId the server uses to spot a repeated request).
     */
    public static String createUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The value of a field of a JSON object text, or null when it is absent.
     */
    public static String extractField(String json, String field) {
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static int getBankIconRes(String bankName) {
        return findBankRes(AppConstants.BANK_NAMES, AppConstants.BANK_ICON_RES, bankName);
    }

    public static int getBankLogoRes(String bankName) {
        return findBankRes(AppConstants.BANK_NAMES_SHORT, AppConstants.BANK_ICON_RES_ALT, bankName);
    }

    /**
     * The icon index-aligned with the bank's name, or 0 (no image) for an unknown bank.
     */
    private static int findBankRes(String[] names, int[] icons, String bankName) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(bankName)) {
                return icons[i];
            }
        }
        return 0;
    }
}
