/*
 * Robolectric tests of the player screens that AppHelper.openPlayer starts for a channel. channel
 * looks a title up in the channel API for categories 1 to 3 as user 101. open passes that channel
 * to openPlayer and launches the started intent with Harness.launch. videoUrl reads the URI given
 * to the VideoView inside vvReproductor. signIn runs before each test; it sets the server, clears
 * playerRequired, grants WAKE_LOCK, and stores the identity "u101" with user id 101, which channel
 * requests repeat as user=101.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.guiapa.guiapa.R;
import com.marcinmoskala.videoplayview.VideoPlayView;
import com.valnovia.valnovia.Activity.ReproductorActivity;

import app.portal.AppConfig;
import app.portal.AppHelper;
import app.portal.Preferences;
import model.Channel;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private Preferences prefs;

    @Before
    public void signIn() throws Exception {
        base = Harness.server() + "/";
        AppConfig.playerRequired = 0;
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        prefs = new Preferences(app);
        prefs.setServerUrl(base);
        prefs.setFacebookId(Harness.identity(app, "u101"));
        prefs.setUserId(101);
    }

    // Each type ends in VideoPlayView on a url the stand-in serves (signed, tokened and portal ones included).
    @Test
    public void eachStreamTypeResolvesToAPlayableUrl() throws Exception {
        // With the always-in-app flag set, playback starts without the player-choice panel.
        prefs.setAlwaysAppPlayer(true);
        // Pairs of channel title and expected url prefix under base + "stream/". Only the prefix
        // is compared, so values after markers such as "play_token=" or "e=" may vary from run to
        // run.
        String[][] expected = {{"Noticias 24", "noticias24.m3u8"}, {"Canal Uno", "canaluno.m3u8"},
                {"Noticias Web", "noticiasweb.m3u8"}, {"Deportes HD", "deporteshd.m3u8"},
                {"Deportes Portal", "portal-deportes.m3u8?play_token="}, {"Liga Portal", "portal-liga.m3u8?play_token="},
                {"Cine Token", "cinetoken.m3u8?clave=c1n3k3y"}, {"Cine Segmentos", "Segment(cinesegmentos).ts.m3u8?t=20240101"},
                {"Cine Firmado", "cinefirmado.m3u8?e="}};
        for (String[] e : expected) {
            Activity player = open(channel(e[0]));
            assertTrue(e[0], Harness.idleUntil(() -> played(player), 20000));
            assertTrue(e[0] + ": " + videoUrl(player), videoUrl(player).startsWith(base + "stream/" + e[1]));
            // The resolved url must also fetch a playlist, whose body starts with #EXTM3U.
            assertTrue(e[0], Harness.get(videoUrl(player)).startsWith("#EXTM3U"));
        }
    }

    @Test
    public void playerChoiceButtons() throws Exception {
        Activity player = open(channel("Noticias 24"));
        View choice = player.findViewById(R.id.lytReproductorSelect);
        assertTrue(Harness.idleUntil(() -> choice.getVisibility() == View.VISIBLE, 10000));
        player.findViewById(R.id.btnSeleccionarReproductor).performClick();
        Intent chooser = Harness.nextStarted(player, 1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(base + "stream/noticias24.m3u8", view.getDataString());
        assertEquals("video/*", view.getType());
        // Playing in the app hides the panel without storing the choice; only the "always" button
        // stores it.
        player.findViewById(R.id.btnReproductorAplicacion).performClick();
        assertEquals(base + "stream/noticias24.m3u8", videoUrl(player));
        assertTrue(Harness.idleUntil(() -> choice.getVisibility() == View.GONE, 2000));
        assertFalse(prefs.isAlwaysAppPlayer());
        player.findViewById(R.id.btnReproductorAplicacionSiempre).performClick();
        assertTrue(prefs.isAlwaysAppPlayer());
    }

    @Test
    public void savedExternalPlayerIsUsedDirectly() throws Exception {
        prefs.setSavedPlayer("org.videolan.vlc");
        Activity player = open(channel("Noticias 24"));
        // A saved package skips the panel; the started intent wraps a view intent aimed at that
        // package.
        Intent view = Harness.nextStarted(player, 10000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals(base + "stream/noticias24.m3u8", view.getDataString());
        assertTrue(player.isFinishing());
        // The screen finishes itself but keeps its wake lock until it is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        new Instrumentation().callActivityOnDestroy(player);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void qualitiesGiveOneButtonEachAndAChoiceGoesToThePlayerChoice() throws Exception {
        Activity player = open(channel("Película HD"));
        View qualities = player.findViewById(R.id.lytTipoPelicula);
        assertTrue(Harness.idleUntil(() -> qualities.getVisibility() == View.VISIBLE, 10000));
        // Each quality gets a button labelled with it, and btnTipoDos selects the 720p stream.
        assertTrue(Harness.visibleText(qualities).containsAll(Arrays.asList("Calidad 1080p", "Calidad 720p", "Calidad 480p")));
        player.findViewById(R.id.btnTipoDos).performClick();
        assertTrue(Harness.idleUntil(() -> qualities.getVisibility() == View.GONE, 2000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.lytReproductorSelect).getVisibility());
        player.findViewById(R.id.btnReproductorAplicacion).performClick();
        assertEquals(base + "stream/peliculahd-720p.m3u8", videoUrl(player));
    }

    // A page that is gone leaves the channel's url empty; a page without the token or key marks gives the same message.
    @Test
    public void anEmptyUrlToasts() throws Exception {
        for (String name : new String[] {"Cine Token", "Cine Firmado"}) {
            Channel ch = channel(name);
            // Both the referer and the page are pointed at a playlist lacking the marks these
            // types look for, so the url resolves empty.
            ch.setRefer(base + "stream/sinmarcas.m3u8");
            ch.setPageCmd(base + "stream/sinmarcas.m3u8");
            View loading = open(ch).findViewById(R.id.lytCargando);
            assertTrue(name, Harness.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
        }
        // One toast for each of the two channels.
        assertEquals(2, ShadowToast.shownToastCount());
        Channel ch = channel("Noticias Web");
        ch.setPageCmd(base + "page/embed/retirado");
        Activity player = open(ch);
        View choice = player.findViewById(R.id.lytReproductorSelect);
        assertTrue(Harness.idleUntil(() -> choice.getVisibility() == View.VISIBLE, 10000));
        // For a page that is gone, the panel still shows, but playing in the app toasts the error
        // and sets no video url.
        player.findViewById(R.id.btnReproductorAplicacion).performClick();
        assertEquals("Ocurrio un error al reproducir el canal", ShadowToast.getTextOfLatestToast());
        assertNull(videoUrl(player));
    }

    @Test
    public void sideListShowsTheCategoryAndOpensAnotherChannel() throws Exception {
        Activity player = open(channel("Noticias 24"));
        ListView list = player.findViewById(R.id.lstcanalescategoria);
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null, 10000));
        player.findViewById(R.id.imgCategorias).performClick();
        // The result is not asserted; the title check below fails if three rows never appear.
        Harness.idleUntil(() -> list.getChildCount() == 3, 2000);
        assertEquals(Arrays.asList("Noticias 24", "Canal Uno", "Noticias Web"), Arrays.asList(title(list, 0), title(list, 1), title(list, 2)));
        // Tapping row 1 opens the next channel in a new ReproductorActivity and finishes this one.
        list.getChildAt(1).performClick();
        Intent next = Harness.nextStarted(player, 1000);
        assertEquals(ReproductorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Canal Uno", next.getStringExtra("Titulo"));
        assertEquals(2, next.getIntExtra("CodCanal", 0));
        assertTrue(player.isFinishing());
    }

    private static String title(ListView list, int row) {
        return Harness.visibleText(list.getChildAt(row)).get(0);
    }

    private Channel channel(String name) throws Exception {
        for (int cat = 1; cat <= 3; cat++) {
            for (Channel ch : AppHelper.parseChannels(Harness.get(base + "api/channels?category=" + cat + "&user=101"))) {
                if (ch.getTitle().equals(name)) return ch;
            }
        }
        // The channel's name is the failure message when no category holds it.
        throw new AssertionError(name);
    }

    private Activity open(Channel ch) throws Exception {
        AppHelper.openPlayer(ch, app);
        return Harness.launch(shadowOf(app).getNextStartedActivity());
    }

    private static String videoUrl(Activity player) {
        // vvReproductor is a container whose first child is the VideoView that receives the url.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.vvReproductor)).getChildAt(0);
        return shadowOf(video).getVideoURIString();
    }

    private static boolean played(Activity player) {
        // Each poll advances the main looper 250 ms. Playing means a url is set and the view's
        // image has a drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return videoUrl(player) != null && ((VideoPlayView) player.findViewById(R.id.vvReproductor)).getImageView().getDrawable() != null;
    }
}
