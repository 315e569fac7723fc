/*
 * Robolectric tests that start the app through Splash_Activity against a second test server whose
 * config values each test sets, then check what MainActivity or the player does with them. main()
 * stores an identity, waits up to 30 s for the splash to start MainActivity, launches it, and
 * waits until loading ends and the channel list has an adapter. dialog() and press() find the
 * latest showing AlertDialog and click its buttons, returning any activity the click started.
 * tearDown stops the second server after every test, so each test sets up its own config.
 */
package com.valnovia.valnovia;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.guiapa.guiapa.R;
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity;
import com.valnovia.valnovia.Activity.Splash_Activity;

import app.portal.AppHelper;
import app.portal.Preferences;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that the config's promo link, MAC flag, validation type, launch mode and domain start, each from Splash_Activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(app);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopOtherServer();
    }

    // Splash with the identity that a login stored, then the MainActivity it starts, with its channels loaded.
    private MainActivity main(String identity) throws Exception {
        // Stored before the splash launches, so the splash starts with this identity already
        // saved.
        prefs.setFacebookId(Harness.identity(app, identity));
        Intent next = Harness.nextStarted(Harness.launch(new Intent(app, Splash_Activity.class)), 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) Harness.launch(next);
        // Both conditions are needed: the loading layout is hidden and the channel list has been
        // filled.
        waitFor(() -> main.findViewById(R.id.loadingLayout).getVisibility() == View.GONE
                && ((AdapterView<?>) main.findViewById(R.id.channelListView)).getAdapter() != null);
        return main;
    }

    /**
     * Polls for up to 20 s and fails the test on timeout instead of returning false.
     */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(Harness.idleUntil(condition, 20000));
    }

    private static AlertDialog dialog() {
        // Waits for a dialog that is showing, not merely created, before casting it to
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when the click starts no activity.
     */
    private static Intent press(Activity activity, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    // The config's promo link reaches Main's link button (placement 2 through the store app); an empty one hides the button.
    @Test
    public void promoLinkComesFromTheConfig() throws Exception {
        // Runs once per placement: 1 opens the link with no target package, 2 sends it to the
        // store package.
        for (int placement = 1; placement <= 2; placement++) {
            // A new count each start: the promo shows while the count stored by the last one differs from the config's.
            String base = Harness.otherServer("config/mostraranuncionu", 3 + placement, "config/mostraranunciop", placement);
            // The counts 4 and 5 differ from each other and from the 6 used afterwards.
            MainActivity main = promo();
            main.findViewById(R.id.promoLinkButton).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            // The link is the server base followed by the activation path, so it must match the
            // base returned by otherServer exactly.
            assertEquals(base + "/activacion?origen=promo", view.getDataString());
            assertEquals(placement == 2 ? "com.android.vending" : null, view.getPackage());
            // Opening the link clears the show flag and stores the config's count, so the promo
            // stays hidden until the config's count changes.
            assertFalse(prefs.isShowAnnouncement());
            assertEquals(3 + placement, prefs.getAdCount());
        }
        // An empty linkmostrar hides the link button; closing the promo then stores the count just
        // as the link does.
        Harness.otherServer("config/mostraranuncionu", 6, "config/linkmostrar", "");
        MainActivity main = promo();
        assertEquals(View.GONE, main.findViewById(R.id.promoLinkButton).getVisibility());
        main.findViewById(R.id.promoCloseButton).performClick();
        waitFor(() -> main.findViewById(R.id.promoLayout).getVisibility() == View.GONE);
        assertFalse(prefs.isShowAnnouncement());
        assertEquals(6, prefs.getAdCount());
    }

    /**
     * Checks that the promo panel is visible with its welcome text before returning the main
     * screen.
     */
    private MainActivity promo() throws Exception {
        MainActivity main = main("t17-promo");
        assertEquals(View.VISIBLE, main.findViewById(R.id.promoLayout).getVisibility());
        assertEquals("Bienvenido a la guía", ((TextView) main.findViewById(R.id.promoTextView)).getText().toString());
        return main;
    }

    // The config's MAC flag makes Main check each of the user's devices against its portal and post the status.
    @Test
    public void macFlagPostsEachDeviceStatus() throws Exception {
        String devices = Harness.otherServer() + "/api/devices";
        // The owner id is u101 encrypted with the app's preference key before it is posted.
        JSONObject owner = new JSONObject().put("id", AppHelper.encryptWithPreferenceKey("u101", app));
        main("u101");
        // Polls the devices endpoint until each device's id, status and expiry, joined in order,
        // equal the expected string; any request or JSON error counts as not yet.
        waitFor(() -> {
            try {
                JSONArray list = Harness.post(devices, owner).getJSONArray("Data");
                String seen = "";
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    seen += d.getString("_id") + " " + d.getString("estatus") + " " + d.getString("vencimiento") + ";";
                }
                return seen.equals("d1 3 31/12/2030;d2 2 01/01/2024;");
            } catch (Exception e) {
                return false;
            }
        });
    }

    // Validation "codigo" with an ad type that validates asks a non-donor for a code: a wrong one is refused, the stand-in's closes it.
    @Test
    public void codeValidationActivatesANonDonor() throws Exception {
        // With MostrarAnuncios 3 this non-donor gets the code dialog.
        String base = Harness.otherServer("config/MostrarAnuncios", 3);
        MainActivity main = main("t17-code");
        AlertDialog dialog = dialog();
        assertTrue(Harness.visibleText(dialog.getWindow().getDecorView()).contains("Para seguir viendo, obtenga su código de activación en " + base + "/activacion e ingréselo aquí."));
        assertEquals(base + "/activacion", press(main, dialog, DialogInterface.BUTTON_NEGATIVE).getDataString());
        // The code field is the first child of the dialog's custom view container.
        EditText code = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        code.setText("111111");
        press(main, dialog, DialogInterface.BUTTON_POSITIVE);
        // A wrong code only toasts, and the dialog must stay open.
        waitFor(() -> "Codigo incorrecto".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        code.setText("246810");
        // The IME done action submits the code too; the right code closes the dialog.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> !dialog.isShowing());
        // The server's user record, looked up by the encrypted identity, must now mark the user
        // premium.
        JSONObject user = Harness.post(base + "/api/user/sync", new JSONObject().put("Usuariofacebookid", AppHelper.encryptWithPreferenceKey("t17-code", app)));
        assertEquals(1, user.getJSONArray("Data").getJSONObject(0).getInt("EsPremium"));
    }

    // Launch mode 1 makes the player ask a non-donor for a code.
    @Test
    public void launchModeAsksForACodeInThePlayer() throws Exception {
        // codigoReproductor 1 is the launch mode under which the player asks for a code.
        Harness.otherServer("config/codigoReproductor", 1);
        MainActivity main = main("t17-player");
        ((AdapterView<?>) main.findViewById(R.id.channelListView)).performItemClick(null, 0, 0);
        // Clicking the first channel must start the secondary player within 5 s, and launching it
        // brings up the dialog with the get-code button.
        Intent play = Harness.nextStarted(main, 5000);
        assertEquals(ReproductorSecundarioActivity.class.getName(), play.getComponent().getClassName());
        Harness.launch(play);
        AlertDialog dialog = dialog();
        assertTrue(Harness.visibleText(dialog.getWindow().getDecorView()).contains("Obtener código"));
    }

    // Any other validation type shows the support dialog, which names the config's address and whose button opens it.
    @Test
    public void supportDialogOpensTheConfigAddress() throws Exception {
        // An empty tipoValidacion is not the code type, so the support dialog appears instead of
        // the code dialog.
        String base = Harness.otherServer("config/MostrarAnuncios", 3, "config/tipoValidacion", "");
        MainActivity main = main("t17-support");
        AlertDialog dialog = dialog();
        List<String> text = Harness.visibleText(dialog.getWindow().getDecorView());
        assertFalse(text.contains("Obtener código"));
        assertTrue(text.contains("Para seguir viendo, obtenga su código de activación en " + base + "/activacion e ingréselo aquí."));
        // The check runs over all visible texts joined together, so the literal may not appear in
        // any of them.
        assertFalse(String.join("\n", text).contains("trtapapupat"));
        // The positive button opens the activation page while the dialog stays showing.
        Intent view = press(main, dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "/activacion", view.getDataString());
        assertTrue(dialog.isShowing());
    }
}
