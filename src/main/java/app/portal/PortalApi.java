package app.portal;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import model.PortalSettings;

import org.json.JSONObject;

/**
 * Calls to a middleware portal: a handshake with the device MAC (and the token the API keeps for
 * it) gives a session token, with which the portal answers the stream link of a channel command.
 */
public class PortalApi {

    /** Returns the stream link for the command, or "" when the portal refuses or cannot be reached. */
    public static String resolveStreamUrl(String cmd, String userAgent, PortalSettings settings, String channelApiUrl, Context context) {
        try {
            // Every call starts a new handshake, so each link comes with a fresh session. Any
            // failure (network, HTTP status, JSON, missing key) ends as "".
            String session = handshake(settings.getPortal(), settings.getMac(), settings.getToken(), settings.getRefer(), userAgent);
            // The command is encoded into the query, and the link is the "cmd" field of the
            // reply's js object.
            return call(settings.getPortal() + "?action=link&cmd=" + Uri.encode(cmd),
                    settings.getMac(), settings.getRefer(), userAgent, session).getString("cmd");
        } catch (Exception e) {
            return "";
        }
    }

    public static String handshake(String portal, String mac, String token, String referer, String userAgent) throws Exception {
        // The handshake sends no Authorization header. Its reply's js.token becomes the session.
        return call(portal + "?action=handshake&token=" + Uri.encode(token), mac, referer, userAgent, null).getString("token");
    }

    /** GET on the portal; answers the "js" object of its JSON reply. */
    public static JSONObject call(String url, String mac, String referer, String userAgent, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 15 s.
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestProperty("Cookie", "mac=" + Uri.encode(mac));
        c.setRequestProperty("Referer", referer);
        c.setRequestProperty("User-Agent", userAgent);
        if (session != null) {
            c.setRequestProperty("Authorization", "Bearer " + session);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body makes next()
            // throw, and a non-2xx status makes getInputStream throw.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("js");
        } finally {
            c.disconnect();
        }
    }
}
