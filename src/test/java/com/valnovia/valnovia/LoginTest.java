/*
 * Drives Login_Activity under Robolectric against the local API server, one test per sign-in path:
 * own account, quick access, Facebook, the notice overlay and the banner. Each test launches the
 * activity with five promo extras, acts on its views and then checks the intent it starts, the
 * toast it shows and what it writes to Preferences. Server answers arrive on the paused main
 * looper, so waits go through Harness.idleUntil or nextStarted rather than reading results right
 * after a click. The Facebook answer is set through the stubs.facebook.account system property,
 * which tearDown clears.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.guiapa.guiapa.R;
import com.startapp.sdk.ads.banner.Banner;
import com.valnovia.valnovia.Activity.Login_Activity;

import app.portal.AppConfig;
import app.portal.Preferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private Preferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences(app);
        // The activity reads the server address from Preferences, so it must be stored before any
        // launch. The trailing slash matches the paths the app appends.
        prefs.setServerUrl(Harness.server() + "/");
        // Quick access builds its identity from this ANDROID_ID, so the test can predict the
        // stored value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        // Clearing the property makes each test start with no Facebook account, which the cancel
        // case relies on.
        System.clearProperty("stubs.facebook.account");
    }

    /**
     * assertMain expects these exact extras, which the activity must pass on unchanged to
     * MainActivity.
     */
    private Activity login() throws Exception {
        return Harness.launch(new Intent(app, Login_Activity.class).putExtra("TextoPublicidad", "Promo")
                .putExtra("UrlImagenPublicidad", "http://img/promo.png").putExtra("LinkPublicidad", "http://promo")
                .putExtra("mostraranunciop", 1).putExtra("mostraranuncionu", 0));
    }

    private void form(Activity login, String user, String password, int button) {
        // The own-account form is opened first, since the fields and both submit buttons belong to
        // it.
        login.findViewById(R.id.btnInicioPropio).performClick();
        ((EditText) login.findViewById(R.id.txtUsuarioCorr)).setText(user);
        ((EditText) login.findViewById(R.id.txtContrasenaLog)).setText(password);
        login.findViewById(button).performClick();
    }

    private void assertMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Promo", next.getStringExtra("TextoPublicidad"));
        assertEquals("http://img/promo.png", next.getStringExtra("UrlImagenPublicidad"));
        assertEquals("http://promo", next.getStringExtra("LinkPublicidad"));
        assertEquals(1, next.getIntExtra("mostraranunciop", -1));
        assertEquals(0, next.getIntExtra("mostraranuncionu", -1));
    }

    /**
     * Server answers arrive asynchronously, so this polls for up to 10 seconds until the latest
     * toast has the text.
     */
    private boolean toast(String text) {
        return Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Advances the paused looper by one second, so delayed work such as the overlay's hide can run
     * before visibility is read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Job 1: the existing-account button signs in only with the right password.
    @Test
    public void existingAccountSignsInWithRightPassword() throws Exception {
        Activity login = login();
        form(login, "demo", "mala", R.id.btnInicioExistente);
        assertTrue(toast("Contraseña incorrecta"));
        // A refused password starts nothing and stores no identity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs.getFacebookId());
        form(login, "demo", "1234", R.id.btnInicioExistente);
        assertMain(Harness.nextStarted(login, 10000));
        // The stored identity is the server's user id "u101", encrypted and then URL-encoded, as
        // Harness.identity builds it.
        assertEquals(Harness.identity(app, "u101"), prefs.getFacebookId());
        assertEquals("demo", prefs.getEmail());
        assertEquals("demo", prefs.getName());
    }

    // Job 1: the register button creates the account on the server, which then signs in with it.
    @Test
    public void registerCreatesAccount() throws Exception {
        // A unique name on each run keeps the register request from meeting an existing account on
        // the shared server.
        String user = "nuevo" + System.nanoTime();
        Activity login = login();
        form(login, user, "abcd", R.id.btnInicioSesion);
        assertMain(Harness.nextStarted(login, 10000));
        String registered = prefs.getFacebookId();
        assertNotNull(registered);
        // Clearing the id makes the second sign-in store it again, so the equality below proves
        // both paths map to the same account.
        prefs.setFacebookId(null);
        form(login, user, "abcd", R.id.btnInicioExistente);
        assertMain(Harness.nextStarted(login, 10000));
        assertEquals(registered, prefs.getFacebookId());
    }

    // Job 1: an empty user, then an empty password, each show their toast and send nothing.
    @Test
    public void emptyFieldsSendNothing() throws Exception {
        Activity login = login();
        View loading = login.findViewById(R.id.lytCargando);
        // A user of only a space counts as empty, so the check trims before testing.
        form(login, " ", "1234", R.id.btnInicioSesion);
        // The toast is read with no waiting, because the check runs on the click before any
        // request.
        assertEquals("Favor de ingresar Usuario/Correo/Telefono", ShadowToast.getTextOfLatestToast());
        form(login, "demo", "", R.id.btnInicioExistente);
        assertEquals("Favor de ingresar la contraseña", ShadowToast.getTextOfLatestToast());
        // The loading view never appears, which shows no request was sent.
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(Harness.nextStarted(login, 500));
    }

    // Job 2: quick access stores the encrypted device id and opens the main screen; without ANDROID_ID it stays.
    @Test
    public void quickAccessUsesDeviceId() throws Exception {
        Activity login = login();
        login.findViewById(R.id.btnAccesoRapido).performClick();
        // Quick access starts MainActivity during the click itself, without a server call, so no
        // waiting is needed.
        assertMain(shadowOf(login).getNextStartedActivity());
        assertEquals(Harness.identity(app, "a1b2c3d4"), prefs.getFacebookId());
        assertEquals("Acceso Rapido", prefs.getName());
        prefs.setFacebookId(null);
        // With no ANDROID_ID, quick access refuses with a toast and stores nothing.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        login.findViewById(R.id.btnAccesoRapido).performClick();
        assertEquals("No Puede Acceder de Esta Manera en Este Dispositivo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs.getFacebookId());
    }

    // Job 3: the local Facebook account signs in with the Graph answer's id, e-mail and name.
    @Test
    public void facebookSignsInLocalAccount() throws Exception {
        // The property holds id, name and e-mail separated by commas, and they become the stored
        // identity, name and e-mail.
        System.setProperty("stubs.facebook.account", "10002,Usuario Facebook,fb@guiapa.local");
        Activity login = login();
        login.findViewById(R.id.login_button).performClick();
        assertMain(Harness.nextStarted(login, 5000));
        assertEquals(Harness.identity(app, "10002"), prefs.getFacebookId());
        assertEquals("fb@guiapa.local", prefs.getEmail());
        assertEquals("Usuario Facebook", prefs.getName());
    }

    // Job 3: a cancelled sign-in shows nothing and an error shows its toast; both stay.
    @Test
    public void facebookCancelOrErrorStays() throws Exception {
        Activity login = login();
        // With the property unset, the sign-in counts as cancelled, so nothing starts and no toast
        // is shown.
        login.findViewById(R.id.login_button).performClick();
        assertNull(Harness.nextStarted(login, 500));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A value with only an id leads to the error toast instead of a sign-in.
        System.setProperty("stubs.facebook.account", "10002");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Ocurrio un error al iniciar sesion favor de intentar nuevamente", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.nextStarted(login, 500));
        assertNull(prefs.getFacebookId());
    }

    // Job 4: both notices open the overlay; Aceptar and Back close it; Back closes the form before leaving.
    @Test
    public void noticesAndBack() throws Exception {
        Activity login = login();
        View notices = login.findViewById(R.id.lytAvisos);
        View form = login.findViewById(R.id.lytInicioSesion);
        TextView text = login.findViewById(R.id.txtDescripcionAviso);
        // Both notice links open the same overlay and differ only in the text placed in
        // txtDescripcionAviso.
        login.findViewById(R.id.txtAcercaDe).performClick();
        assertEquals(View.VISIBLE, notices.getVisibility());
        assertTrue(text.getText().toString().contains(" nos permite compartir decenas de canales de forma online"));
        login.findViewById(R.id.btnAceptarAvisos).performClick();
        settle();
        assertEquals(View.GONE, notices.getVisibility());
        // The form is opened first so that the next Back must close both the overlay and the form.
        login.findViewById(R.id.btnInicioPropio).performClick();
        login.findViewById(R.id.txtAvisoLegal).performClick();
        assertEquals(View.VISIBLE, notices.getVisibility());
        assertTrue(text.getText().toString().contains(" sólo muestra contenidos o enlaces audiovisuales"));
        // One Back press hides both the overlay and the form while the activity stays; only the
        // second press finishes it.
        login.onBackPressed();
        settle();
        assertEquals(View.GONE, notices.getVisibility());
        assertEquals(View.GONE, form.getVisibility());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    // Job 5: the banner slot holds the StartApp banner or the AdMob view by the stored account status.
    @Test
    public void bannerFollowsAccountStatus() throws Exception {
        // Each login() builds a new activity, and the banner is chosen when the activity is
        // created from the stored status: 1 gives the StartApp banner and 0 gives the AdMob view
        // with the configured unit id.
        prefs.setPremium(1);
        assertTrue(((ViewGroup) login().findViewById(R.id.lytBanner)).getChildAt(0) instanceof Banner);
        prefs.setPremium(0);
        AdView ad = (AdView) ((ViewGroup) login().findViewById(R.id.lytBanner)).getChildAt(0);
        assertEquals(AppConfig.bannerAdUnitId, ad.getAdUnitId());
    }
}
