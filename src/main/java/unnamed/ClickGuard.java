package unnamed;

import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要 for passwords and request signatures.
 */
public class ClickGuard {

    public static String md5(String text) {
        try {
            return PasswordHasher.md5(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
