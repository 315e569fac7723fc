/*
 * Robolectric tests for series navigation down to an episode's playback, the donor-only choice of
 * an external player, and the donation screens, all against the shared test server as user 101.
 * signIn grants the wake-lock permission, points Preferences at the server and stores both the
 * identity and the numeric user id. Series navigation reuses one ListView, whose rows are read
 * through rows() and clicked through click(); both build row views from the adapter instead of
 * touching on-screen children. start() opens any screen by class, and install() registers fake
 * packages with the shadow package manager.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.guiapa.guiapa.R;
import com.valnovia.valnovia.Activity.DonacionActivity;
import com.valnovia.valnovia.Activity.DonacionNuevaActivity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorDefault;

import adapters.ChannelListAdapter;
import app.portal.AppHelper;
import app.portal.Preferences;
import model.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeriesDonationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private Preferences prefs;

    @Before
    public void signIn() throws Exception {
        base = Harness.server() + "/";
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        prefs = new Preferences(app);
        prefs.setServerUrl(base);
        prefs.setFacebookId(Harness.identity(app, "u101"));
        prefs.setUserId(101);
    }

    // Series -> seasons -> episodes; the episode's player (type 3) plays its first server.
    @Test
    public void seriesSeasonsEpisodesAndBack() throws Exception {
        // With this flag set, the episode click below is expected to start ReproductorActivity.
        prefs.setAlwaysAppPlayer(true);
        // Category 3 channels are fetched and parsed with the app's own parser, then searched
        // linearly for the series entry; the loop throws IndexOutOfBoundsException if that title
        // is missing.
        ArrayList<Channel> cine = AppHelper.parseChannels(Harness.get(base + "api/channels?category=3&user=101"));
        int at = 0;
        while (!cine.get(at).getTitle().equals("Series Clásicas")) at++;
        // A fresh adapter outside any activity renders and clicks the row, so the started intent
        // is read from the application's shadow rather than an activity's.
        new ChannelListAdapter(app, cine, false, false, false).getView(at, null, new ListView(app)).performClick();
        Activity series = Harness.launch(shadowOf(app).getNextStartedActivity());
        ListView list = series.findViewById(R.id.lstTemporadaSerie);
        // The one list shows series, then seasons, then episodes, and each level replaces the
        // rows, so the test waits for the exact row texts after each click.
        assertTrue(Harness.idleUntil(() -> rows(list).equals(Arrays.asList("El Faro")), 10000));
        click(list, 0);
        assertTrue(Harness.idleUntil(() -> rows(list).equals(Arrays.asList("Temporada 1")), 10000));
        click(list, 0);
        assertTrue(Harness.idleUntil(() -> rows(list).equals(Arrays.asList("Capítulo 1", "Capítulo 2")), 10000));
        click(list, 0);
        Intent play = shadowOf(series).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), play.getComponent().getClassName());
        // CodCanal and CategoriaLiveID come from the server's episode data; Descripcion carries
        // the series name, not the episode's.
        assertEquals(30111, play.getIntExtra("CodCanal", 0));
        assertEquals("Capítulo 1", play.getStringExtra("Titulo"));
        assertEquals("El Faro", play.getStringExtra("Descripcion"));
        assertEquals(301, play.getIntExtra("CategoriaLiveID", 0));
        assertEquals(3, play.getIntExtra("Tipo", 0));
        Activity player = Harness.launch(play);
        // The player's container holds the VideoView as its first child.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.vvReproductor)).getChildAt(0);
        // A type 3 episode plays its first server's stream, so the video URI must become that
        // stream path under the server base.
        assertTrue(Harness.idleUntil(() -> (base + "stream/elfaro-1x01.m3u8").equals(shadowOf(video).getVideoURIString()), 10000));
        // Back walks up one level at a time inside the same activity; the back image then finishes
        // it.
        series.onBackPressed();
        assertTrue(Harness.idleUntil(() -> rows(list).equals(Arrays.asList("Temporada 1")), 10000));
        series.onBackPressed();
        assertTrue(Harness.idleUntil(() -> rows(list).equals(Arrays.asList("El Faro")), 10000));
        series.findViewById(R.id.imgBack).performClick();
        assertTrue(series.isFinishing());
    }

    @Test
    public void donorChoosesTheDefaultPlayer() throws Exception {
        // Premium 1 makes the user a donor, so the chooser lists players instead of refusing.
        prefs.setPremium(1);
        // Two packages are installed but only one row is expected, so the screen must leave out
        // the second app.
        install("org.videolan.vlc", "VLC for Android");
        install("com.example.notas", "Notas");
        Activity screen = start(ReproductorDefault.class);
        ListView list = screen.findViewById(R.id.lstReproductores);
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null, 10000));
        assertEquals(1, list.getAdapter().getCount());
        // Clicking row 0 stores its package name as the chosen player; performItemClick accepts a
        // null view.
        list.performItemClick(null, 0, 0);
        assertEquals("org.videolan.vlc", prefs.getPlayerPackage());
        // A freshly built row must reflect the saved choice through its checked radio button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("VLC for Android"), Harness.visibleText(row));
        assertTrue(((RadioButton) row.findViewById(R.id.rbReproductor)).isChecked());
    }

    @Test
    public void nonDonorIsToldNoDisponibleAndTheScreenCloses() throws Exception {
        // Without setPremium the user is not a donor, so the screen shows a refusal dialog whose
        // OK button finishes it.
        Activity screen = start(ReproductorDefault.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Solo usuarios con donación pueden seleccionar reproductor externo",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.idleUntil(screen::isFinishing, 2000));
    }

    @Test
    public void donationOptionsIdCopyLinkAndThanksScreen() throws Exception {
        Activity screen = start(DonacionNuevaActivity.class);
        ListView list = screen.findViewById(R.id.lvDonaciones);
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null, 10000));
        // The list holds a single yearly option, while the id line carries the monthly text.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Harness.visibleText(list.getAdapter().getView(0, null, list)).contains("Un año sin publicidad"));
        TextView id = screen.findViewById(R.id.txtId);
        assertEquals("Tu id: u101. Un mes sin publicidad", id.getText().toString());
        // Tapping the id copies only the id, without the rest of the line, to the clipboard and
        // toasts it.
        id.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Id: u101 Copiado", ShadowToast.getTextOfLatestToast());
        // Picking the option starts a VIEW intent with the donation page as its data; the intent
        // is only captured, not launched.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.paypal.com/donate?id=anual", open.getDataString());
        // The thanks screen is checked only for its message text.
        Activity thanks = start(DonacionActivity.class);
        assertTrue(Harness.visibleText(thanks.getWindow().getDecorView()).contains("Gracias por apoyar la aplicación con su donación."));
    }

    /**
     * Builds an explicit intent for the class with the new-task flag set.
     */
    private Activity start(Class<?> screen) throws Exception {
        return Harness.launch(new Intent().setComponent(new ComponentName(app, screen)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Registers a minimal package with a label and version so the package manager reports it as
     * installed.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Yields no rows while the adapter is still null, so idleUntil can poll it before loading
     * ends; each row's text comes from txtDescripcion.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtDescripcion)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks a freshly built row view, so the click handling has to be attached in getView rather
     * than through the list's item click listener.
     */
    private static void click(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }
}
