/*
 * Hashes a text's UTF-8 bytes with MD5 and spells the 16-byte digest as 32 lower-case hex
 * characters.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, lower-case hex.
 */
public class PasswordHasher {

    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps negative bytes to 0-255, and %02x keeps leading zeros, so
            // each byte yields two characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
