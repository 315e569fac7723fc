/*
 * Runs AppHelper's parsers, formatters and cipher helpers against real HTTP answers from the local
 * API server that Harness starts, under Robolectric so the Context-based calls work. Each test
 * fetches a body with call or post, passes it to a parser and checks the fields the app's screens
 * read. Values the server expects encrypted go through enc first, and encrypted URLs it returns
 * are read back with decryptWithPreferenceKey. Tests that create server data use nanoTime-based
 * names, because every test class in the JVM shares the one server and its data.
 */
package com.valnovia.valnovia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.portal.AppHelper;
import app.portal.Preferences;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import model.Category;
import model.Channel;
import model.DeviceRecord;
import model.GuideItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * The application context is enough for the cipher helpers, which take the preference key
     * through it, and for loadUserSession when no dialog can be shown.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() {
        // Harness.server starts the server only on its first call and afterwards returns the same
        // URL. The slash is added here because every path below is written without a leading one.
        base = Harness.server() + "/";
    }

    /**
     * With a null body this is a plain GET. Any body, even an empty one, sets doOutput, which
     * makes HttpURLConnection send a POST.
     */
    private String call(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        // getInputStream throws on an error status, so a failing server answer fails the test
        // instead of being parsed.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * Builds a JSON body from alternating keys and values, so post("api/guide", "GuiaID", "G1")
     * sends {"GuiaID":"G1"}. An odd count of pairs throws an ArrayIndexOutOfBoundsException.
     */
    private String post(String path, String... pairs) throws Exception {
        JSONObject b = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) b.put(pairs[i], pairs[i + 1]);
        return call(path, "application/json", b.toString());
    }

    /**
     * The server reads identities, ids and passwords encrypted with the same preference key the
     * app uses, so requests carry them through this helper.
     */
    private String enc(String s) {
        return AppHelper.encryptWithPreferenceKey(s, ctx);
    }

    // The config the server encrypts reads back with the keys Splash uses.
    @Test
    public void configParsesServerAnswer() throws Exception {
        // The config answer is decrypted with the default key before parsing, unlike the other
        // lists, which arrive as plain JSON.
        List<model.AppConfig> all = AppHelper.parseAppConfigs(AppHelper.decryptDefault(call("api/config?version=1", null, null)));
        model.AppConfig c = all.get(0);
        assertEquals(1, all.size());
        assertEquals(0, c.getShowAds());
        assertEquals(1, c.getShowAdsPlayer());
        assertEquals(1, c.getVersion());
        assertEquals(base + "files/guiapa.apk", c.getUpdateUrl());
        // The ad info holds several parts joined by "]]", and only the first part is checked.
        assertEquals("Bienvenido a la guía", c.getAdInfo().split("]]")[0]);
        assertEquals("Cargando canales...", c.getMessageLoading());
        assertEquals("org.videolan.vlc", c.getPlayerPackage());
        assertEquals("guiapa", c.getTelegramName());
        // An answer without the expected list gives an empty list rather than an exception.
        assertTrue(AppHelper.parseAppConfigs("{}").isEmpty());
    }

    // Donations, help, player names and the user's devices, as their screens read them.
    @Test
    public void listsParseServerAnswers() throws Exception {
        List<model.DonationItem> donations = AppHelper.parseDonations(call("api/donations", null, null));
        assertEquals("500", donations.get(1).getAmount());
        assertTrue(donations.get(0).getLink().contains("idaplicacionusuarioremp"));
        List<model.HelpItem> help = AppHelper.parseHelpItems(call("api/help", null, null));
        assertEquals("Contraseña", help.get(1).getTitle());
        assertEquals("Pruebe otro servidor o reproductor.", help.get(0).getContent());
        assertEquals("MX Player", AppHelper.parseNameItems(call("api/players", null, null)).get(1).getName());
        // The devices request carries the encrypted user identity, and the answer's portal URLs
        // are built on the same base as the server.
        List<DeviceRecord> devices = AppHelper.parseDeviceRecords(post("api/devices", "id", enc("u101")));
        assertEquals(2, devices.size());
        assertEquals("d1", devices.get(0).get_id());
        assertEquals(base + "portal/p1/load", devices.get(0).getPortal());
        assertEquals("tk-p1-a", devices.get(0).getToken());
        assertEquals("00:1A:79:00:00:02", devices.get(1).getMac());
    }

    /**
     * Register 1 creates the account and register 0 signs in. The encrypted password is
     * URL-encoded because it travels in the query string, and the empty text/plain body turns the
     * request into a POST.
     */
    private model.FacebookLogin login(String user, String password, int register) throws Exception {
        return AppHelper.parseFacebookLogin(call("api/login?register=" + register + "&user=" + user + "&password="
                + URLEncoder.encode(enc(password), "utf-8"), "text/plain", ""));
    }

    // A user registered here signs in with the right password; a wrong one gets status 0 and the message.
    @Test
    public void loginParsesAnswers() throws Exception {
        // A fresh name on each run keeps the registration from meeting an account left by an
        // earlier run on the shared server.
        String name = "t14" + System.nanoTime();
        String identity = login(name, "abcd", 1).getUserId();
        model.FacebookLogin ok = login(name, "abcd", 0);
        assertEquals(1, ok.getStatus());
        assertEquals(identity, ok.getUserId());
        assertTrue(identity.startsWith("u"));
        model.FacebookLogin bad = login(name, "abce", 0);
        assertEquals(0, bad.getStatus());
        // A failed sign-in parses to an empty user id, not null, so callers can test it without a
        // null check.
        assertEquals("", bad.getUserId());
        assertEquals("Contraseña incorrecta", bad.getMessage());
    }

    // The guide's first entry is the current program: its times format, order and give a percentage.
    @Test
    public void guideParsesAndTimesFormat() throws Exception {
        GuideItem now = AppHelper.parseSchedules(post("api/guide", "GuiaID", "G1")).get(0);
        // formatTime keeps what follows the first eleven characters of the timestamp, which the
        // parser here reads as the time of day.
        assertEquals(now.getStartTime().substring(11), AppHelper.formatTime(now.getStartTime()));
        long start = AppHelper.parseDate(now.getStartTime()).getTime();
        long current = AppHelper.parseDate(now.getCurrentTime()).getTime();
        long end = AppHelper.parseDate(now.getEndTime()).getTime();
        // The first entry is the program on air, so the server's current time falls inside its
        // start-to-end range and it starts in zero.
        assertTrue(start <= current && current < end);
        assertEquals(0, now.getStartsIn());
        // Text that is not a timestamp formats to an empty string instead of throwing.
        assertEquals("", AppHelper.formatTime("mañana"));
        // percentage(30, 120) gives 25, and percentage(1, 3) gives 33, not 34, because the
        // fraction is cut off rather than rounded.
        assertEquals(25, AppHelper.percentage(30, 120));
        assertEquals(33, AppHelper.percentage(1, 3));
    }

    /**
     * Syncing an identity the server has not seen creates the user; loadUserSession returns its
     * numeric id, which later calls send as a string.
     */
    private int freshUser(String identity) throws Exception {
        return AppHelper.loadUserSession(post("api/user/sync", "Usuariofacebookid", enc(identity)), ctx, 0);
    }

    // A new user's channels (an ad row after the seventh, the favourite marked) and categories (locked one hidden).
    @Test
    public void channelsAndCategoriesParse() throws Exception {
        int user = freshUser("t14c" + System.nanoTime());
        // Both the user id and the channel id are encrypted, and channel 1 becomes the favourite
        // that list.get(0) must show.
        post("api/favorites/toggle", "UsuarioidS", enc("" + user), "ChannelidS", enc("1"));
        ArrayList<Channel> list = AppHelper.parseChannels(call("api/search?q=&user=" + user, null, null));
        // Twelve rows include the ad row at index 7, after the seventh channel.
        assertEquals(12, list.size());
        assertEquals("Noticias 24", list.get(0).getTitle());
        assertEquals(base + "stream/noticias24.m3u8", AppHelper.decryptWithPreferenceKey(list.get(0).getUrl(), ctx));
        assertTrue(list.get(0).getFavorite());
        assertFalse(list.get(1).getFavorite());
        assertEquals("G1", list.get(0).getGuideId());
        assertEquals(877, list.get(7).getType());
        // The ad row carries type 877 and copies the code of the channel before it. The channel
        // after it, at index 8, has code 8.
        assertEquals(list.get(6).getCode(), list.get(7).getCode());
        assertEquals(8, list.get(8).getCode());
        List<Category> all = AppHelper.parseCategories(call("api/categories?user=" + user, null, null));
        assertEquals(4, all.size());
        assertTrue(all.get(3).isBlocked());
        assertFalse(all.get(1).isBlocked());
        // Both parsers read the same answer. The unlocked variant drops the blocked fourth
        // category, so four become three and "Cine y Series" moves to index 2.
        List<Category> shown = AppHelper.parseUnlockedCategories(call("api/categories?user=" + user, null, null));
        assertEquals(3, shown.size());
        assertEquals("Cine y Series", shown.get(2).getName());
    }

    // An episode's servers, a page's qualities and the activation code answer.
    @Test
    public void serversQualitiesAndCodeParse() throws Exception {
        // The episode id goes encrypted, and each server's stream URL comes back encrypted too.
        List<model.ServerItem> servers = AppHelper.parseServerItems(post("api/servers", "IdS", enc("30111")));
        assertEquals(2, servers.size());
        assertEquals("Servidor 2", servers.get(1).getTitle());
        assertEquals(base + "stream/elfaro-1x01-b.m3u8", AppHelper.decryptWithPreferenceKey(servers.get(1).getUrl(), ctx));
        // Unlike servers, the qualities page returns stream URLs in plain text, and the custom
        // content type with an empty body makes this a POST.
        List<model.MediaItem> q = AppHelper.parseMediaItems(call("page/qualities/peliculahd", "application/x-guiapa", ""));
        assertEquals("720p", q.get(1).getQuality());
        assertEquals(base + "stream/peliculahd-720p.m3u8", q.get(1).getUrl());
        // parseValidCode maps the activation answer to 1 for an accepted code and 0 for a refused
        // one.
        assertEquals(1, AppHelper.parseValidCode(post("api/activation", "Codigo", "246810")));
        assertEquals(0, AppHelper.parseValidCode(post("api/activation", "Codigo", "111111")));
    }

    // Text helpers, the cipher round trip and the Authorization header.
    @Test
    public void textHelpersAndHeaders() throws Exception {
        assertEquals("Hola", AppHelper.capitalize("hola"));
        assertEquals("", AppHelper.capitalize(null));
        assertTrue(AppHelper.containsIgnoreCase("VLC Media Player", "media"));
        assertFalse(AppHelper.containsIgnoreCase(null, "vlc"));
        // The encoded text ends with a newline, so callers that compare or embed it must allow for
        // it.
        assertEquals("aG9sYQ==\n", AppHelper.encodeBase64("hola"));
        assertEquals("día 101", AppHelper.decryptWithPreferenceKey(enc("día 101"), ctx));
        // Text that is not ciphertext decrypts to null rather than throwing, so callers must check
        // for null.
        assertNull(AppHelper.decryptWithPreferenceKey("no-cifrado", ctx));
        // The stored level is part of the header input. With level 3, the header is the MD5 of the
        // fixed text followed by "3", written as 32 hex digits. The %032x format keeps leading
        // zeros that BigInteger drops.
        new Preferences(ctx).setLevel(3);
        byte[] md5 = MessageDigest.getInstance("MD5").digest("nombreguiapanuevasiempre3".getBytes(UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), AppHelper.buildAuthHeaders(ctx).get("Authorization"));
    }

    // The synced user is stored; no dialog unless a non-donor is asked to validate (the Splash-driven tests show those).
    @Test
    public void loadUserSessionStoresTheUser() throws Exception {
        // A real activity is built because loadUserSession may show a dialog when given one, which
        // the application context cannot host.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Preferences prefs = new Preferences(activity);
        String identity = "t14s" + System.nanoTime();
        int user = freshUser(identity);
        // A password is set on the server first, so the next sync must carry it into Preferences.
        post("api/user/password", "Usuarioid", "" + user, "Usuariofacebookid", enc(identity), "Contrasena", "4321");
        assertEquals(user, AppHelper.loadUserSession(post("api/user/sync", "Usuariofacebookid", enc(identity)), activity, 0));
        assertEquals(user, prefs.getUserId());
        assertEquals("4321", prefs.getPassword());
        assertEquals(0, prefs.getDonorStatus());
        // The existing account 10002 syncs with the last argument 1 to user 102 and a donor status
        // of 1, and it too opens no dialog.
        assertEquals(102, AppHelper.loadUserSession(post("api/user/sync", "Usuariofacebookid", enc("10002")), activity, 1));
        assertEquals(1, prefs.getDonorStatus());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
