package app.portal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a key made of the first 16 bytes of SHA-256(secret); the cipher text
 * travels as standard Base64 without line breaks. The API server uses the same scheme.
 */
public class SimpleCipher {

    private final SecretKeySpec key;

    public SimpleCipher(String secret) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Keeps the first 16 of SHA-256's 32 bytes, which makes an AES-128 key from a secret of
        // any length.
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String encrypt(byte[] data) {
        try {
            // A fresh Cipher for each call, since a Cipher holds state between init and doFinal.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(data));
        } catch (Exception e) {
            // Failure gives null rather than an exception, so callers must check the result.
            return null;
        }
    }

    /** Returns null when the text is not Base64 or does not decrypt with this key. */
    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The basic Base64 decoder rejects line breaks and URL-safe characters, so such text
            // also ends in null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
