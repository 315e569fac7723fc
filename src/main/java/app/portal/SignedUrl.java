package app.portal;

import android.content.Context;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs a stream URL with the key and expiry a page handed out: the URL gets e=expiry and
 * s=MD5(path + expiry + key) in hex, which the stream server checks.
 */
public class SignedUrl {

    private final String url;
    private final String key;
    private final String expiry;

    public SignedUrl(Context context, String url, String key, String expiry) {
        this.url = url;
        this.key = key;
        this.expiry = expiry;
    }

    /**
     * Only the URL's path goes into the hash, not the host or query, so one key and expiry sign
     * that path on any host.
     */
    public String build() {
        StringBuilder sign = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((Uri.parse(url).getPath() + expiry + key).getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                // %02x keeps leading zeros, so the 16-byte MD5 always gives 32 hex characters.
                sign.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            // If hashing fails, the URL goes out unchanged, with no e or s.
            return url;
        }
        // Joins with & when the URL already has a query string, otherwise with ?.
        return url + (url.contains("?") ? "&" : "?") + "e=" + expiry + "&s=" + sign;
    }
}
