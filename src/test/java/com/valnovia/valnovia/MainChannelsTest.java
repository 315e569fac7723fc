/*
 * Robolectric tests of MainActivity's loading and navigation against the Harness server. They
 * cover the first user sync and drawer load, the session notice for user id 1, the message ad on
 * category taps, the toolbar menu and Back, opening a channel by its type, and what happens when
 * the server stops answering. setUp gives each test fresh Preferences pointed at the server,
 * grants POST_NOTIFICATIONS and clears playerRequired. start writes the identity, email and name
 * before building the activity. startLoaded then waits until the toolbar title is the expected
 * category and the loading overlay has hidden. Each comment on a test names the job it checks.
 */
package com.valnovia.valnovia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.guiapa.guiapa.R;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity;
import com.valnovia.valnovia.Activity.SeriesActivity;

import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.portal.AppConfig;
import app.portal.AppHelper;
import app.portal.Preferences;
import model.Category;
import model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainChannelsTest {
    /**
     * Fresh for each test in setUp.
     */
    private Context app;
    private Preferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences(app);
        prefs.setServerUrl(Harness.server() + "/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppConfig.playerRequired = 0;
    }

    // Job 1: sync stores a new user's id, password and premium; drawer = fixed entries + unhidden categories; first one's channels in list and grid.
    @Test
    public void startSyncsUserAndLoadsDrawerAndFirstCategory() throws Exception {
        // Stale values are stored before start so the test can see the sync overwrite them: the
        // password becomes "" and the donor status 0.
        prefs.setPremium(1);
        prefs.setPassword("x");
        MainActivity a = startLoaded("t10", "Noticias");
        // A freshly created user gets an id greater than 102.
        assertTrue(prefs.getUserId() > 102);
        assertEquals("", prefs.getPassword());
        assertEquals(0, prefs.getDonorStatus());
        // The drawer shows four fixed entries followed by only the unhidden categories, so
        // "Adultos" is absent.
        assertEquals(asList("Contraseña", "Ocultar Categorias", "Reproductores", "Favoritos", "Noticias", "Deportes", "Cine y Series"), names(a, R.id.categoryListView));
        List<String> channels = asList("Noticias 24", "Canal Uno", "Noticias Web");
        assertEquals(channels, names(a, R.id.channelListView));
        assertEquals(channels, names(a, R.id.channelGridView));
    }

    // Job 1: a synced numeric id of 1 shows the session notice and loads no categories.
    @Test
    public void syncedUserIdOneShowsSessionNotice() throws Exception {
        MainActivity a = start("u1");
        assertTrue(Harness.idleUntil(() -> shown(a, R.id.sessionNoticeLayout), 20000));
        assertEquals(1, prefs.getUserId());
        assertFalse(shown(a, R.id.loadingLayout));
        assertEquals(asList(), names(a, R.id.categoryListView));
    }

    // Job 2: a category tap loads its channels; with ad type 4 the 2nd and then every 3rd counted tap shows the message ad.
    @Test
    public void categoryTapsLoadChannelsAndEveryThirdShowsTheAd() throws Exception {
        prefs.setAdType(4);
        MainActivity a = startLoaded("t10", "Noticias");
        // Dialogs shown before the taps are counted first, so only the ads caused by the taps are
        // measured.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Cumulative ad count after each tap. Tap 1 shows no ad and tap 2 shows the first, taps 3
        // and 4 show none, and tap 5 shows the second. In other words, the 2nd tap and then every
        // third tap after it.
        int[] adAfter = {0, 1, 1, 1, 2};
        for (int tap = 0; tap < adAfter.length; tap++) {
            // Alternates between position 6, Cine y Series, and position 4, Noticias, so each tap
            // changes category; the fifth tap lands on Cine y Series.
            tapCategory(a, tap % 2 == 0 ? 6 : 4);
            int expected = dialogs + adAfter[tap];
            assertTrue(Harness.idleUntil(() -> ShadowDialog.getShownDialogs().size() == expected, 10000));
        }
        assertEquals("Cine y Series", title(a));
        assertEquals(asList("Cine Token", "Cine Segmentos", "Cine Firmado", "Película HD", "Series Clásicas"), names(a, R.id.channelGridView));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 2: swap switches list/grid and icon, update syncs again, Back toggles the drawer, exit finishes and ends the process.
    @Test
    public void menuSwapUpdateBackAndExit() throws Exception {
        MainActivity a = startLoaded("t10", "Noticias");
        MenuItem swap = menu(a, R.id.action_swap);
        // The first swap shows the grid and sets the list icon; the second restores the list and
        // the module icon.
        a.onOptionsItemSelected(swap);
        assertFalse(shown(a, R.id.channelListView));
        assertTrue(shown(a, R.id.channelGridView));
        assertEquals(R.drawable.ic_viewlist, shadowOf(swap.getIcon()).getCreatedFromResId());
        a.onOptionsItemSelected(swap);
        assertTrue(shown(a, R.id.channelListView));
        assertFalse(shown(a, R.id.channelGridView));
        assertEquals(R.drawable.ic_viewmodule, shadowOf(swap.getIcon()).getCreatedFromResId());

        // Update runs the sync again, which clears this stale password.
        prefs.setPassword("x");
        a.onOptionsItemSelected(menu(a, R.id.action_update));
        assertTrue(Harness.idleUntil(() -> prefs.getPassword().isEmpty() && !shown(a, R.id.loadingLayout), 20000));

        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // Back opens the drawer when it is closed and closes it when it is open.
        a.onBackPressed();
        assertTrue(settle(drawer, () -> drawer.isDrawerOpen(GravityCompat.START)));
        a.onBackPressed();
        assertTrue(settle(drawer, () -> !drawer.isDrawerOpen(GravityCompat.START)));

        // checkExit turns System.exit into a SecurityException carrying its status, so the test
        // can see the exit without ending the JVM. The checkPermission overrides allow everything
        // else.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            a.onOptionsItemSelected(menu(a, R.id.action_exit));
            fail("exit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the default so later tests run without the interceptor.
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
    }

    // Job 3: a channel opens SeriesActivity (type 3), the secondary player (type 10) or the other player; a required, missing player toasts instead.
    @Test
    public void channelTapOpensScreenByType() throws Exception {
        MainActivity a = startLoaded("t10", "Noticias");
        // Channel 0 is type 10 and opens the secondary player with its title, code, type and
        // category. Its player value arrives encrypted, so it is decrypted before comparing.
        Intent secondary = tapChannel(a, R.id.channelListView, 0);
        assertEquals(ReproductorSecundarioActivity.class.getName(), secondary.getComponent().getClassName());
        assertEquals("Noticias 24", secondary.getStringExtra("Titulo"));
        assertEquals(1, secondary.getIntExtra("CodCanal", 0));
        assertEquals(10, secondary.getIntExtra("Tipo", 0));
        assertEquals(1, secondary.getIntExtra("CategoriaLiveID", 0));
        assertEquals("Guiapa/1.0", AppHelper.decryptWithPreferenceKey(secondary.getStringExtra("Ureproductor"), app));
        // Channel 1 of the grid is type 1 and opens ReproductorActivity.
        Intent other = tapChannel(a, R.id.channelGridView, 1);
        assertEquals(ReproductorActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Canal Uno", other.getStringExtra("Titulo"));
        assertEquals(1, other.getIntExtra("Tipo", 0));

        tapCategory(a, 6);
        assertTrue(Harness.idleUntil(() -> names(a, R.id.channelListView).size() == 5 && !shown(a, R.id.loadingLayout), 20000));
        // Row 4 of Cine y Series is type 3 and opens SeriesActivity with its code and number.
        Intent series = tapChannel(a, R.id.channelListView, 4);
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("Series Clásicas", series.getStringExtra("Titulo"));
        assertEquals(11, series.getIntExtra("CodCanal", 0));
        assertEquals(30, series.getIntExtra("Numero", 0));

        AppConfig.playerRequired = 1;
        AppConfig.playerPackage = "org.videolan.vlc";
        ((AdapterView<?>) a.findViewById(R.id.channelListView)).performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Es necesario instalar el reproductor airplayer para continuar", ShadowToast.getTextOfLatestToast());
    }

    // Job 4: with the server unreachable, the third failure of channels and of categories hides the overlay and toasts once.
    @Test
    public void thirdServerFailureHidesLoadingAndToasts() throws Exception {
        MainActivity a = startLoaded("t10", "Noticias");
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so every request to that url fails.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        prefs.setServerUrl("http://localhost:" + port + "/");
        tapCategory(a, 6);
        assertTrue(Harness.idleUntil(() -> ShadowToast.shownToastCount() > 0, 20000));
        // The channels load fails, and the overlay is hidden again after the toast.
        assertEquals("Ocurrio un error al consultar los canales favor de recargar", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.loadingLayout));

        a.onOptionsItemSelected(menu(a, R.id.action_update));
        // Update shows the overlay straight away, before the failing categories request ends.
        assertTrue(shown(a, R.id.loadingLayout));
        assertTrue(Harness.idleUntil(() -> ShadowToast.shownToastCount() > 1, 20000));
        assertEquals("Ocurrio un error al consultar las categorias favor de recargar", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.loadingLayout));
        // Idles 500 ms with a condition that is never true, so any late extra toast would show up
        // in the count below.
        Harness.idleUntil(() -> false, 500);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private MainActivity start(String identity) throws Exception {
        prefs.setFacebookId(Harness.identity(app, identity));
        prefs.setEmail("demo");
        prefs.setName("demo");
        // The "" and 0 values passed to Harness.mainIntent stand as the call gives them;
        // MainAccountTest passes 4 as the last value.
        return Robolectric.buildActivity(MainActivity.class, Harness.mainIntent(app, "", "", "", 0, 0)).setup().get();
    }

    private MainActivity startLoaded(String identity, String title) throws Exception {
        MainActivity a = start(identity);
        // The title turns to the first category's name once it has loaded, and the overlay hides
        // after loading, so both are needed.
        assertTrue(Harness.idleUntil(() -> title.equals(title(a)) && !shown(a, R.id.loadingLayout), 20000));
        return a;
    }

    private void tapCategory(MainActivity a, int position) {
        ((AdapterView<?>) a.findViewById(R.id.categoryListView)).performItemClick(null, position, position);
        // Waits up to 20000 for the overlay to hide after the tap.
        assertTrue(Harness.idleUntil(() -> !shown(a, R.id.loadingLayout), 20000));
    }

    private Intent tapChannel(MainActivity a, int view, int position) {
        ((AdapterView<?>) a.findViewById(view)).performItemClick(null, position, position);
        // Performs the item click with a null view, then waits up to 5000 for a started activity,
        // whose intent is returned.
        return Harness.nextStarted(a, 5000);
    }

    private static MenuItem menu(MainActivity a, int id) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The toolbar menu may not be inflated yet right after start, so this waits up to 5000 for
        // the item to appear.
        assertTrue(Harness.idleUntil(() -> toolbar.getMenu().findItem(id) != null, 5000));
        return toolbar.getMenu().findItem(id);
    }

    private static boolean settle(View view, BooleanSupplier condition) {
        // Runs at most 50 rounds of 100 ms idle time, 5 s in all. computeScroll drives the
        // drawer's settle animation, which the idle time alone may not finish.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.computeScroll();
        }
        return condition.getAsBoolean();
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String title(MainActivity a) {
        CharSequence t = ((Toolbar) a.findViewById(R.id.toolbar)).getTitle();
        // A toolbar with no title gives null rather than throwing.
        return t == null ? null : t.toString();
    }

    private static List<String> names(MainActivity a, int id) {
        List<String> out = new ArrayList<>();
        Adapter adapter = ((AdapterView<?>) a.findViewById(id)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Category rows give their name and anything else is cast to Channel, so an adapter
            // holding another item type would throw ClassCastException.
            out.add(item instanceof Category ? ((Category) item).getName() : ((Channel) item).getTitle());
        }
        return out;
    }
}
