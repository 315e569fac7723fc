/*
 * Robolectric tests that drive MainActivity against the server at Harness.server() and check its
 * account features. The features covered are favourites, the password change, hidden categories,
 * the contact form, the dark switch, the required-player promo, links and menus, logout, and the
 * notification permission request. setUp points the shared Preferences at that server, grants
 * POST_NOTIFICATIONS and clears the SDK AccessToken and Profile before every test. start must run
 * before any view helper, because the helpers all read the activity it stores in main. Server-side
 * results are read back by posting JSON to base-relative paths, and asynchronous work is awaited
 * with waitFor or waitForServer.
 */
package com.valnovia.valnovia;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.material.navigation.NavigationView;
import com.guiapa.guiapa.R;
import com.valnovia.valnovia.Activity.*;

import app.portal.AppConfig;
import app.portal.AppHelper;
import app.portal.Preferences;
import fragments.ChannelsFragment;
import fragments.MoviesFragment;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write setup values here before start and read back what the activity stored through
     * it, such as the saved password and the session values cleared on logout.
     */
    private final Preferences prefs = new Preferences(app);
    private String base;
    /**
     * controller and main are replaced on each start call, so v, list, click and tap always act on
     * the most recently started activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The trailing slash lets paths such as "api/user/sync" be appended directly in post.
        base = Harness.server() + "/";
        prefs.setServerUrl(base);
        // playerRequired is static and outlives a test, so it is reset here and again in tearDown
        // because requiredPlayerKeepsThePromoUntilInstalled sets it to 1.
        AppConfig.playerRequired = 0;
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // With no current token or profile, the non-SDK logout button is the default;
        // logoutClearsTheSessionFromEitherButton sets both itself for its second round.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @After
    public void tearDown() {
        AppConfig.playerRequired = 0;
    }

    // Stores the identity as Login_Activity does, starts MainActivity with Login's extras and waits for the channels.
    private MainActivity start(String identity) throws Exception {
        // The value from Harness.identity is stored as the Facebook id, and the plain identity
        // string is stored as the name.
        prefs.setFacebookId(Harness.identity(app, identity));
        prefs.setName(identity);
        // setup() takes the activity through create, start and resume before the wait below.
        controller = Robolectric.buildActivity(MainActivity.class, Harness.mainIntent(app, "", "", "", 0, 4)).setup();
        main = controller.get();
        // A non-null adapter on the channel list is the sign that the first category's channels
        // have arrived.
        waitFor(() -> list(R.id.channelListView).getAdapter() != null);
        return main;
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        return Harness.post(base + path, body);
    }

    private JSONObject identity(String id) throws Exception {
        // User endpoints in this file take the identity encrypted with
        // AppHelper.encryptWithPreferenceKey under "Usuariofacebookid"; callers add more fields
        // with put, since put returns the same object.
        return new JSONObject().put("Usuariofacebookid", AppHelper.encryptWithPreferenceKey(id, app));
    }

    private String serverPassword(String id) throws Exception {
        // Reads the server-held password from the first record of "Data", so tests can check the
        // server without going through the UI.
        return post("api/user/sync", identity(id)).getJSONArray("Data").getJSONObject(0).getString("Contrasena");
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails the test unless Harness.idleUntil returns true for the condition within the 15000
        // limit.
        assertTrue(Harness.idleUntil(condition, 15000));
    }

    /**
     * Lets lambdas that throw checked exceptions, such as server posts, be polled, which a
     * BooleanSupplier cannot do.
     */
    private interface Check { boolean get() throws Exception; }

    private static void waitForServer(Check check) {
        waitFor(() -> {
            try {
                return check.get();
            } catch (Exception e) {
                // A failing request counts as "not yet", so it is retried until waitFor's limit
                // rather than ending the test at once.
                return false;
            }
        });
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    private ListView list(int id) {
        return (ListView) v(id);
    }

    private boolean gone(int id) {
        return v(id).getVisibility() == View.GONE;
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    /**
     * Returns the intent of the activity the click started, or null if it started none; the
     * hidden-category test relies on that null for a wrong password.
     */
    private Intent click(int id) {
        v(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Positions follow the fixed drawer entries asserted at the end of
     * hiddenCategoriesNeedThePasswordAndLeaveTheDrawer: 0 Contraseña, 1 Ocultar Categorias, 2
     * Reproductores, 3 Favoritos.
     */
    private void tap(int position) {
        ListView drawer = list(R.id.categoryListView);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so clicks and reads on it work
     * whether or not the list has laid the row out.
     */
    private static View row(AbsListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of a NullPointerException, so conditions can
        // be polled before loading ends.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void favouritesFollowTheStar() throws Exception {
        start("t11-fav");
        // Index 1 of the grid is the channel whose star is tapped, and the favourites list must
        // later hold exactly it.
        View cell = row((GridView) v(R.id.channelGridView), 1);
        cell.findViewById(R.id.imgFavorito).performClick();
        // Each cell has its own progress view, and its hiding marks the end of that cell's
        // favourite request.
        waitFor(() -> cell.findViewById(R.id.progressView).getVisibility() == View.GONE);
        tap(3);
        // Reopening Favoritos (drawer position 3) must list only the starred channel, "Canal Uno".
        waitFor(() -> texts(list(R.id.channelListView), R.id.txtTitulo).equals(List.of("Canal Uno")));
        View favourite = row(list(R.id.channelListView), 0);
        favourite.findViewById(R.id.imgFavorito).performClick();
        // Unstarring from the favourites list must also reach the server, so that reopening
        // Favoritos then shows zero rows.
        waitFor(() -> favourite.findViewById(R.id.progressView).getVisibility() == View.GONE);
        tap(3);
        waitFor(() -> list(R.id.channelListView).getAdapter().getCount() == 0);
    }

    @Test
    public void passwordIsCheckedThenSaved() throws Exception {
        start("t11-pw");
        // On this first opening no current password is asked for, because none is set yet.
        tap(0);
        assertTrue(gone(R.id.currentPasswordInput));
        type(R.id.newPasswordInput, "abcd");
        type(R.id.confirmPasswordInput, "abcd");
        v(R.id.savePasswordButton).performClick();
        waitFor(() -> gone(R.id.changePasswordLayout) && gone(R.id.loadingLayout));
        assertEquals("abcd", prefs.getPassword());
        assertEquals("abcd", serverPassword("t11-pw"));
        // After a successful save both new-password fields are emptied.
        assertEquals("", text(R.id.newPasswordInput) + text(R.id.confirmPasswordInput));
        tap(0);
        // Once a password exists, reopening the panel asks for the current one.
        assertFalse(gone(R.id.currentPasswordInput));
        // Each row is current, new and confirm. Row 0 has a wrong current password, giving an
        // error on the current field. Row 1 has an empty new password, giving "Ingresar
        // Contraseña" on the new field. Row 2 has an empty confirm, giving the same error on the
        // confirm field. Row 3 has a mismatch, n1 against n2, giving the toast.
        String[][] steps = {{"zz", "", ""}, {"abcd", "", ""}, {"abcd", "n1", ""}, {"abcd", "n1", "n2"}};
        int[] fields = {R.id.currentPasswordInput, R.id.newPasswordInput, R.id.confirmPasswordInput};
        for (int i = 0; i < steps.length; i++) {
            for (int f = 0; f < 3; f++) type(fields[f], steps[i][f]);
            v(R.id.savePasswordButton).performClick();
            assertEquals(i < 3 ? (i == 0 ? "Contraseña Incorrecta" : "Ingresar Contraseña") : "Las contraseñas no coinciden",
                    i < 3 ? String.valueOf(((TextView) v(fields[i])).getError()) : ShadowToast.getTextOfLatestToast());
            // Rejected input must never show the loading overlay.
            assertTrue(gone(R.id.loadingLayout));
        }
        // None of the rejected attempts may change the server password.
        assertEquals("abcd", serverPassword("t11-pw"));
    }

    @Test
    public void hiddenCategoriesNeedThePasswordAndLeaveTheDrawer() throws Exception {
        // Syncing first yields the user id, so the server password can be set to "4321" before the
        // activity starts.
        int user = post("api/user/sync", identity("t11-hide")).getJSONArray("Data").getJSONObject(0).getInt("Usuarioid");
        post("api/user/password", identity("t11-hide").put("Usuarioid", user).put("Contrasena", "4321"));
        start("t11-hide");
        tap(1);
        // Tapping "Ocultar Categorias" opens the password prompt instead of a screen.
        assertFalse(gone(R.id.passwordPromptLayout));
        type(R.id.passwordPromptInput, "0000");
        assertNull(click(R.id.unlockButton));
        assertEquals("La contraseña es incorrecta", ShadowToast.getTextOfLatestToast());
        type(R.id.passwordPromptInput, "4321");
        Intent next = click(R.id.unlockButton);
        assertEquals(CategoriaBloqueadaActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping main lets it be restarted later, as when returning from the hide
        // screen.
        controller.pause().stop();
        CategoriaBloqueadaActivity hide = Robolectric.buildActivity(CategoriaBloqueadaActivity.class, next).setup().get();
        ListView all = hide.findViewById(R.id.lvLista);
        // The hide screen lists every category, hidden ones included, whereas the drawer lists
        // only unhidden ones.
        waitFor(() -> texts(all, R.id.txtCategoria).equals(List.of("Noticias", "Deportes", "Cine y Series", "Adultos")));
        List<Boolean> hidden = new ArrayList<>();
        for (int i = 0; i < 4; i++) hidden.add(((CheckBox) row(all, i).findViewById(R.id.chkOculta)).isChecked());
        // Only "Adultos" starts out hidden for this user.
        assertEquals(List.of(false, false, false, true), hidden);
        row(all, 1).findViewById(R.id.chkOculta).performClick();
        // Ticking Deportes, row 1, must mark record 1 as Bloqueada on the server's all-categories
        // listing; polling covers the asynchronous save.
        waitForServer(() -> post("api/categories?all=1&user=" + user, new JSONObject()).getJSONArray("Data").getJSONObject(1).getBoolean("Bloqueada"));
        hide.findViewById(R.id.bClose).performClick();
        assertTrue(hide.isFinishing());
        // Coming back to MainActivity reloads the drawer, and both Deportes and Adultos are now
        // gone from it.
        controller.restart().resume();
        waitFor(() -> texts(list(R.id.categoryListView), R.id.txtCategoria).equals(
                List.of("Contraseña", "Ocultar Categorias", "Reproductores", "Favoritos", "Noticias", "Cine y Series")));
    }

    @Test
    public void contactFormNeedsEveryFieldThenPosts() throws Exception {
        start("t11-contact");
        v(R.id.contactFab).performClick();
        assertFalse(gone(R.id.contactLayout));
        int[] fields = {R.id.subjectInput, R.id.emailInput, R.id.messageInput};
        String[] names = {"asunto", "correo", "mensaje"};
        // Each round sends with field i still empty and expects a toast naming it, then fills it.
        // This shows the checks run in the order subject, e-mail, message.
        for (int i = 0; i < 3; i++) {
            v(R.id.sendMessageButton).performClick();
            assertEquals("Favor de ingresar el " + names[i], ShadowToast.getTextOfLatestToast());
            assertTrue(gone(R.id.loadingLayout));
            type(fields[i], names[i] + "@correo.local");
        }
        v(R.id.sendMessageButton).performClick();
        // With every field filled, the overlay shows while the message posts, then the panel
        // closes and the fields are cleared.
        assertFalse(gone(R.id.loadingLayout));
        waitFor(() -> gone(R.id.contactLayout) && gone(R.id.loadingLayout));
        assertEquals("", text(R.id.subjectInput) + text(R.id.emailInput) + text(R.id.messageInput));
    }

    @Test
    public void darkSwitchIsStoredAndRecoloursAtOnce() throws Exception {
        start("t11-dark");
        ((Switch) ((NavigationView) v(R.id.nav_view)).getHeaderView(0).findViewById(R.id.sDark)).setChecked(true);
        assertTrue(prefs.getEsDark());
        for (int id : new int[] {R.id.categoryListView, R.id.channelListView, R.id.channelGridView}) {
            assertEquals(Color.parseColor("#1E1E1E"), ((ColorDrawable) v(id).getBackground()).getColor());
        }
        assertEquals(Color.WHITE, ((TextView) v(R.id.subjectInput)).getCurrentTextColor());
        // Rows are built fresh from the adapters, so this checks that the adapters themselves
        // colour text white in dark mode.
        assertEquals(Color.WHITE, ((TextView) row(list(R.id.channelListView), 0).findViewById(R.id.txtTitulo)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row(list(R.id.categoryListView), 0).findViewById(R.id.txtCategoria)).getCurrentTextColor());
    }

    @Test
    public void requiredPlayerKeepsThePromoUntilInstalled() throws Exception {
        // These static values must be set before start, because the promo is decided while the
        // activity starts.
        AppConfig.playerRequired = 1;
        AppConfig.playerPackage = "org.videolan.vlc";
        AppConfig.mensajeReproductor = "Instale el reproductor";
        AppConfig.urlReproductor = base + "files/guiapa.apk";
        start("t11-player");
        assertEquals("Instale el reproductor", text(R.id.promoTextView));
        // The close button is hidden while a player is required, yet performClick still fires its
        // listener, which answers with the toast below.
        assertTrue(gone(R.id.promoCloseButton));
        v(R.id.promoCloseButton).performClick();
        assertEquals("Es necesario instalar el reproductor para continuar", ShadowToast.getTextOfLatestToast());
        // The link button opens the configured download url.
        assertEquals(AppConfig.urlReproductor, click(R.id.promoLinkButton).getDataString());
        // The player is registered as a launchable activity while main is paused, and the promo
        // stays until resume checks again.
        controller.pause();
        ComponentName player = new ComponentName("org.videolan.vlc", "org.videolan.vlc.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        assertFalse(gone(R.id.promoLayout));
        controller.resume();
        waitFor(() -> gone(R.id.promoLayout));
    }

    @Test
    public void linksMenusAndDrawerOpenTheirScreens() throws Exception {
        start("t11-links");
        // Set after start, so the button must read AppConfig.nombretelegram when clicked; the
        // expected url is built from it.
        AppConfig.nombretelegram = "guiapa";
        assertEquals("http://www.telegram.me/guiapa", click(R.id.telegramButton).getDataString());
        assertEquals("https://player.example/", click(R.id.websiteButton).getDataString());
        NavigationView nav = (NavigationView) v(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.txtCorreo).performClick();
        // The header's e-mail text opens DonacionNuevaActivity.
        assertEquals(DonacionNuevaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(2);
        assertEquals(ReproductorDefault.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_help);
        // Harness.launch starts the help screen from the menu's intent, and its list must load the
        // two help titles.
        ListView help = Harness.launch(shadowOf(main).getNextStartedActivity()).findViewById(R.id.lvAyuda);
        waitFor(() -> texts(help, R.id.titleView).equals(List.of("No carga un canal", "Contraseña")));
        // Navigation menu items swap the fragment shown in detail_fragment_container.
        nav.getMenu().performIdentifierAction(R.id.nav_Canales, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof ChannelsFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_Peliculas, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof MoviesFragment);
    }

    @Test
    public void logoutClearsTheSessionFromEitherButton() throws Exception {
        // The first round has no SDK session and expects btnSalirAR; the second sets an
        // AccessToken and Profile and expects btnSalir.
        for (boolean facebook : new boolean[] {false, true}) {
            if (facebook) {
                AccessToken.setCurrentAccessToken(new AccessToken("t", "10002", Collections.emptySet()));
                Profile.setCurrentProfile(new Profile("10002", "Usuario Facebook", "fb@guiapa.local"));
            }
            // Email and token are set before each start so the test can see that logout clears
            // them.
            prefs.setEmail("out@correo.local");
            prefs.setToken("token");
            start("t11-out");
            int button = facebook ? R.id.btnSalir : R.id.btnSalirAR;
            assertFalse(gone(button));
            assertEquals(Login_Activity.class.getName(), click(button).getComponent().getClassName());
            assertTrue(main.isFinishing());
            // Both buttons must clear the Facebook id, email, token and name, open Login_Activity
            // and finish MainActivity.
            assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(prefs.getFacebookId(), prefs.getEmail(), prefs.getToken(), prefs.getName()));
            assertNull(AccessToken.getCurrentAccessToken());
        }
    }

    @Test
    public void notificationPermissionIsAskedWhenMissing() throws Exception {
        // With the permission denied, starting the activity must request POST_NOTIFICATIONS.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        start("t11-notify");
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // The second start creates a new activity, whose shadow has no request recorded once the
        // permission is granted.
        start("t11-notify");
        assertNull(shadowOf(main).getLastRequestedPermission());
    }
}
