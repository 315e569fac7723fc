/*
 * Launches the splash activity under Robolectric and checks where it leads: the next screen and
 * its extras, what it writes to Preferences and the static AppConfig fields, the update panel with
 * its download and install, the blocked screen when a blocking app runs with a VPN up, the stored
 * messaging token, and retries against a failing config server. Each test first sets server
 * answers or stored preferences, then launches, and waits through Harness polls with time limits
 * rather than asserting at once.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.guiapa.guiapa.R;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.valnovia.Activity.Login_Activity;
import com.valnovia.valnovia.Activity.Splash_Activity;

import app.portal.AppConfig;
import app.portal.Preferences;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;
    /**
     * Read after each launch to see what the splash stored.
     */
    private Preferences prefs;

    @Before
    public void setUp() {
        // Runs before every test; firstStartStoresConfigAndOpensLogin calls it again just to get
        // the base URL it returns.
        Harness.server();
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences(app);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopOtherServer();
    }

    private Activity splash() throws Exception {
        return Harness.launch(new Intent(app, Splash_Activity.class));
    }

    private View panel(Activity splash) {
        View panel = splash.findViewById(R.id.lytInformacionVercion);
        // Fails the test if the update panel is not visible within 15 seconds; the lambda reads
        // the panel found once before polling.
        assertTrue(Harness.idleUntil(() -> panel.getVisibility() == View.VISIBLE, 15000));
        return panel;
    }

    private boolean toast(String text) {
        // Polls up to 10 seconds for the latest toast to equal text; text.equals is used so a
        // missing toast, which is null, just counts as not yet.
        return Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    // Job 1: first start stores the config and opens the login screen with the promo extras.
    @Test
    public void firstStartStoresConfigAndOpensLogin() throws Exception {
        String base = Harness.server();
        // Ad type 5 is set beforehand so the later expectation of 0 shows the splash overwrote it.
        prefs.setAdType(5);
        // The chained assignment blanks three static fields, which can keep values from an earlier
        // test, so the checks at the end prove this launch set them.
        AppConfig.nombretelegram = AppConfig.playerPackage = AppConfig.urlReproductor = "";
        Activity splash = splash();
        Intent next = Harness.nextStarted(splash, 30000);
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bienvenido a la guía", next.getStringExtra("TextoPublicidad"));
        assertEquals(base + "/files/promo.png", next.getStringExtra("UrlImagenPublicidad"));
        assertEquals(base + "/activacion?origen=promo", next.getStringExtra("LinkPublicidad"));
        // Default -1 tells a missing extra apart from 0; both flags are read as ints.
        assertEquals(1, next.getIntExtra("mostraranunciop", -1));
        assertEquals(0, next.getIntExtra("mostraranuncionu", -1));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lytCargando).getVisibility());
        assertEquals("Cargando canales...", ((TextView) splash.findViewById(R.id.txtTextoCargando)).getText().toString());
        assertEquals(base + "/", prefs.getServerUrl());
        assertEquals(0, prefs.getAdType());
        // Five stored values compared in one list, in the order mac check, validation type, launch
        // mode, URL, portal.
        assertEquals(List.of(1, "codigo", 0, base + "/activacion", base + "/portal/p1/load"),
                List.of(prefs.getMacCheck(), prefs.getValidationType(), prefs.getLaunchMode(), prefs.getUrl(), prefs.getPortal()));
        assertEquals("guiapa", AppConfig.nombretelegram);
        assertEquals("org.videolan.vlc", AppConfig.playerPackage);
        assertEquals(base + "/files/guiapa.apk", AppConfig.urlReproductor);
    }

    // Job 1: a stored session opens the main screen instead.
    @Test
    public void storedSessionOpensMain() throws Exception {
        Harness.otherServer("config/mensajemostrar", "Bienvenido a la guía");
        prefs.setFacebookId("sesion");
        Intent next = Harness.nextStarted(splash(), 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bienvenido a la guía", next.getStringExtra("TextoPublicidad"));
        assertEquals("", next.getStringExtra("UrlImagenPublicidad"));
        assertEquals("sesion", prefs.getSession());
    }

    // Ad type 2 waits for the ad network, stores ad type 8 and moves on without the loading screen.
    @Test
    public void adTypeTwoWaitsThenStoresEight() throws Exception {
        // With ad type 2 from the server, the stored type afterwards is expected to be 8, not 2,
        // and the loading panel to stay hidden.
        Harness.otherServer("config/MostrarAnuncios", 2);
        Activity splash = splash();
        Intent next = Harness.nextStarted(splash, 30000);
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, prefs.getAdType());
        assertEquals(View.GONE, splash.findViewById(R.id.lytCargando).getVisibility());
    }

    // Job 2: another version clears the session; the update panel opens the APK url and asks the server.
    @Test
    public void otherVersionShowsUpdatePanel() throws Exception {
        String base = Harness.otherServer("config/Vercion", 2);
        prefs.setFacebookId("sesion");
        Activity splash = splash();
        View panel = panel(splash);
        // Finding another version is expected to clear the stored session and start no next
        // screen.
        assertNull(prefs.getSession());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Download only: expects a plain ACTION_VIEW intent on the APK URL under the same base.
        panel.findViewById(R.id.btnSoloDescargar).performClick();
        Intent viewer = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(base + "/files/guiapa.apk", viewer.getDataString());
        panel.findViewById(R.id.btnConsultar).performClick();
        assertTrue(toast("Desactive la VPN y las aplicaciones de captura de red para usar la guía."));
    }

    // Job 2: the download shows its progress and hands the APK to the installer; a failed one says so.
    @Test
    public void acceptDownloadInstallsOrFails() throws Exception {
        Harness.otherServer("config/Vercion", 2);
        Activity splash = splash();
        View panel = panel(splash);
        Field dir = Splash_Activity.class.getDeclaredField("downloadDir"); // kept from the first start; Robolectric moves the storage per test
        dir.setAccessible(true);
        // The parent of the saved directory becomes external storage, so the activity's stored
        // path lies inside this test's storage.
        ShadowEnvironment.setExternalStorageDirectory(new File((String) dir.get(null)).getParentFile().toPath());
        panel.findViewById(R.id.btnAceptarDescarga).performClick();
        assertTrue(toast("Descargada Correctamente, Favor de Actualizar"));
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is expected to get a content URI under the descargas path, not a file
        // path.
        assertTrue(install.getDataString().matches("content://com\\.guiapa\\.guiapa/descargas/[^/]+\\.apk"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The latest progress message read here is the 0% one, and the dialog is expected to be
        // closed by the time the success toast appears.
        assertEquals("Descargando... 0%", ((ShadowProgressDialog) shadowOf(progress)).getMessage().toString());
        assertFalse(progress.isShowing());
        Harness.stopOtherServer();
        panel.findViewById(R.id.btnAceptarDescarga).performClick();
        assertTrue(toast("Error al Actualizar"));
    }

    // Job 3: a blocking app while a VPN is up stops the app at the blocked screen.
    @Test
    public void blockingAppWithVpnStops() throws Exception {
        // Installs a package the splash treats as blocking, then reports a connected VPN network.
        PackageInfo sniffer = new PackageInfo();
        sniffer.packageName = "com.guoshi.httpcanary";
        sniffer.applicationInfo = new ApplicationInfo();
        sniffer.applicationInfo.packageName = sniffer.packageName;
        shadowOf(app.getPackageManager()).installPackage(sniffer);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        Activity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lytVpnActivada).getVisibility());
        // Nothing starts within 3 seconds and the server URL stays empty, so the splash stopped
        // before storing any config.
        assertNull(Harness.nextStarted(splash, 3000));
        assertEquals("", prefs.getServerUrl());
    }

    // Job 4: the topic subscription and the token come from the Messaging stand-in; the token is stored.
    @Test
    public void fcmTokenIsStored() throws Exception {
        Activity splash = splash();
        // The token is read from FirebaseMessaging directly and must match the one the splash
        // stores within a second.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(Harness.idleUntil(() -> token.equals(prefs.getToken()), 1000));
        assertTrue(ShadowLog.getLogsForTag("Splash_Activity").stream().anyMatch(l -> l.msg.equals(app.getString(R.string.msg_subscribed))));
        assertNotNull(Harness.nextStarted(splash, 30000));
    }

    // An unavailable config server, or one answering null, is asked seven times (first try and six retries), then the app moves on.
    @Test
    public void unavailableServerIsRetriedThenMovesOn() throws Exception {
        // asked counts requests; status is the code the server answers with, 503 on the first
        // pass.
        AtomicInteger asked = new AtomicInteger(), status = new AtomicInteger(503);
        HttpServer down = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each request is counted and answered with the current status and the 4-byte body null,
        // matching the declared length 4.
        down.createContext("/", x -> { asked.incrementAndGet(); x.sendResponseHeaders(status.get(), 4); x.getResponseBody().write("null".getBytes()); x.close(); });
        down.start();
        try {
            Harness.otherServer("firebase/Conexiones/url/principal/url", "http://localhost:" + down.getAddress().getPort() + "/");
            // Two passes: the update status.set(200) runs after the first, so pass one sees 503
            // and pass two sees 200 with a null body.
            for (int i = 0; i < 2; i++, status.set(200)) {
                Intent next = Harness.nextStarted(splash(), 30000);
                assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
                // getAndSet(0) returns this launch's count and resets it for the next pass.
                assertEquals(7, asked.getAndSet(0));
            }
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            down.stop(0);
        }
    }
}
