/*
 * Robolectric tests that drive channel search, channel detail, guide entry and the info dialog
 * against the shared test server, checking started intents, views, toasts, alarms and
 * notifications. Each test starts signed in through signIn, usually opens the main screen with
 * main(), and reaches a channel's detail with info(), which clicks a row's info icon and captures
 * the intent it starts. Views are read through row(), titles() and text(). dialog() flushes
 * pending fragment transactions before looking the dialog up by tag. Guide expectations are
 * computed from the current clock, since the tests expect the day to be split into four six-hour
 * programs listed in G1.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.guiapa.guiapa.R;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.valnovia.Activity.CanalDetalleActivity;
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity;
import com.valnovia.valnovia.Activity.GuiaDetalleActivity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity;

import app.portal.AppConfig;
import app.portal.Preferences;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchGuideTest {
    /**
     * Extras that infoIconShowsGuideAndPlaysChannel requires to pass unchanged from the detail
     * intent into the player intent; adding a key here extends that check.
     */
    private static final String[] KEYS = {"CodCanal", "Titulo", "Descripcion", "UrlCanal", "CategoriaLiveID", "Tipo",
            "Ureproductor", "Number", "Refer", "Extencion", "UrlPage", "Contrasena", "Extras"};
    /**
     * Expected guide titles for the first channel, in order; index i covers hours i*6 to i*6+6, so
     * the hour of day divided by 6 picks the current one, e.g. 14:00 gives 14/6 = 2, Mediodía.
     */
    private static final String[] G1 = {"Noticias de la noche", "Primera hora", "Mediodía", "Edición estelar"};
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Points the app at the shared server with a trailing slash and stores the identity for user
     * u101; AppConfig.playerRequired is static, so it is reset before every test instead of
     * keeping a value from an earlier one.
     */
    @Before
    public void signIn() throws Exception {
        Preferences p = new Preferences(ctx);
        p.setServerUrl(Harness.server() + "/");
        p.setFacebookId(Harness.identity(ctx, "u101"));
        AppConfig.playerRequired = 0;
    }

    @Test
    public void searchFromToolbarListsMatchingChannels() throws Exception {
        Activity main = main();
        // The search field is the action view of the toolbar's search item; setQuery with submit
        // true runs the submit handling directly.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("ab", true);
        // A two-letter query is refused with a toast and starts nothing.
        assertEquals("La busqueda debe contener al menos 3 letras", ShadowToast.getTextOfLatestToast());
        search.setQuery("Canal", true);
        // A valid query must start the results screen within 2000 ms.
        Intent next = Harness.nextStarted(main, 2000);
        assertEquals(CanalesBusquedaActivity.class.getName(), next.getComponent().getClassName());
        Activity results = Harness.launch(next);
        ListView list = results.findViewById(R.id.channelList);
        // The adapter is set only once results arrive, so its presence marks the end of loading;
        // exactly one channel title is expected to match.
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null, 10000));
        assertEquals(Arrays.asList("Canal Uno"), titles(list));
    }

    @Test
    public void searchServerErrorRetriesTwiceThenToasts() throws Exception {
        // Counts every request the throwaway server receives, so the retry count can be checked
        // after the error toast.
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // server URL.
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every request gets status 500 with no body, since a length of -1 means none.
        broken.createContext("/", x -> { hits.incrementAndGet(); x.sendResponseHeaders(500, -1); x.close(); });
        broken.start();
        new Preferences(ctx).setServerUrl("http://localhost:" + broken.getAddress().getPort() + "/");
        // The results screen is launched directly with the query in the Busqueda extra, bypassing
        // the toolbar.
        Activity results = Harness.launch(new Intent(ctx, CanalesBusquedaActivity.class).putExtra("Busqueda", "Canal"));
        assertTrue(Harness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        broken.stop(0);
        assertEquals("Ocurrio un error al consultar los canales", ShadowToast.getTextOfLatestToast());
        // Three hits mean the first attempt plus two retries before the error toast; the loading
        // layout must also be hidden on failure.
        assertEquals(3, hits.get());
        assertEquals(View.GONE, results.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void infoIconShowsGuideAndPlaysChannel() throws Exception {
        // The same intent is launched twice: first against a closed port to exercise the failure
        // path, then against the real server.
        Intent sent = info(main(), 0);
        // Nothing is expected to listen on localhost port 1, so the guide request fails.
        new Preferences(ctx).setServerUrl("http://localhost:1/");
        Activity failed = Harness.launch(sent);
        assertTrue(Harness.idleUntil(() -> failed.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 10000));
        assertEquals("Ocurrio un error favor de intentar nuevamente", ShadowToast.getTextOfLatestToast());
        new Preferences(ctx).setServerUrl(Harness.server() + "/");
        Activity detail = Harness.launch(sent);
        ListView guide = detail.findViewById(R.id.guideList);
        assertTrue(Harness.idleUntil(() -> guide.getAdapter() != null, 10000));
        // Index of the current six-hour block, 0 to 3; at 20:xx it is 3, so the guide shows only
        // the last program and there is no next one.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;
        // The guide lists programs from the current one to the end of the day, so earlier blocks
        // are dropped.
        List<String> day = Arrays.asList(G1).subList(now, 4);
        assertEquals(day, titles(guide));
        assertEquals("Ahora: " + G1[now], text(detail, R.id.nowPlayingText));
        // In the last block the next-program text is empty and the end time wraps to 00:00.
        assertEquals(now < 3 ? G1[now + 1] : "", text(detail, R.id.nextProgramText));
        assertFalse(text(detail, R.id.descriptionText).isEmpty());
        assertEquals(String.format(Locale.US, "%02d:00", now * 6), text(detail, R.id.startTimeText));
        assertEquals(String.format(Locale.US, "%02d:00", now < 3 ? now * 6 + 6 : 0), text(detail, R.id.endTimeText));
        Calendar c = Calendar.getInstance();
        // Minutes since the block began; at 14:30 with now 2 that is (14-12)*60+30 = 150, and
        // 150*100/360 = 41 percent, with a delta of 1 in case the clock moves between reads.
        int elapsed = (c.get(Calendar.HOUR_OF_DAY) - now * 6) * 60 + c.get(Calendar.MINUTE);
        assertEquals(elapsed * 100 / 360, ((ProgressBar) detail.findViewById(R.id.progressBar)).getProgress(), 1);
        detail.findViewById(R.id.playButton).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), player.getComponent().getClassName());
        // Each key must carry the same value from the detail intent into the player intent; the
        // key doubles as the assertion message.
        for (String k : KEYS) assertEquals(k, sent.getExtras().get(k), player.getExtras().get(k));
        // Starting the player also finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void channelWithoutGuideSaysSoAndSendToastsServerAnswer() throws Exception {
        // Row 2's channel has no guide, so the no-guide string is shown at once, without waiting
        // for a load.
        Activity detail = Harness.launch(info(main(), 2));
        assertEquals(ctx.getString(R.string.str_noguia), text(detail, R.id.nowPlayingText));
        detail.findViewById(R.id.sendChannelButton).performClick();
        assertTrue(Harness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // The toast text is the server's JSON answer to the send request; parsing throws and fails
        // the test if it is not JSON.
        JSONObject answer = new JSONObject(ShadowToast.getTextOfLatestToast());
        String favourites;
        // The \A delimiter makes Scanner return the whole response body as one token.
        try (Scanner s = new Scanner(new URL(Harness.server() + "/api/favorites?user=101").openStream(), "UTF-8")) { favourites = s.useDelimiter("\\A").next(); }
        // The Favorito flag in the answer must agree with whether channel 3 now appears in the
        // user's favourites on the server.
        assertEquals(answer.getBoolean("Favorito"), favourites.contains("\"ChannelID\":3"));
        detail.findViewById(R.id.backButton).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void guideEntryOpensDetailWhoseReminderPostsNotification() throws Exception {
        Activity detail = Harness.launch(info(main(), 0));
        ListView guide = detail.findViewById(R.id.guideList);
        assertTrue(Harness.idleUntil(() -> guide.getAdapter() != null, 10000));
        // The last guide row is the 18:00 to 00:00 program at any hour, because the guide runs to
        // the end of the day.
        int last = guide.getAdapter().getCount() - 1;
        // performItemClick needs the row view, the position and an id; the position is passed as
        // the id.
        guide.performItemClick(row(guide, last), last, last);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GuiaDetalleActivity.class.getName(), sent.getComponent().getClassName());
        Activity entry = Harness.launch(sent);
        assertEquals("Noticias 24", text(entry, R.id.txtNombreCanal));
        assertEquals(G1[3], text(entry, R.id.txtTitulo));
        assertEquals("DE 18:00 A 00:00", text(entry, R.id.txtHorario));
        Calendar c = Calendar.getInstance();
        // TiempoEmpezar is the minutes until the program starts, clamped at 0 once 18:00 has
        // passed; at 16:45 it is 1080-960-45 = 75, and the delta of 1 absorbs a minute ticking
        // over.
        assertEquals(Math.max(0, 18 * 60 - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE)), sent.getIntExtra("TiempoEmpezar", -1), 1);
        // Read before the click; the alarm must trigger at exactly this value plus TiempoEmpezar
        // minutes in milliseconds.
        long before = SystemClock.elapsedRealtime();
        entry.findViewById(R.id.btnRecordar).performClick();
        assertEquals(ctx.getString(R.string.scr_recordatorio_programado), ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(before + sent.getIntExtra("TiempoEmpezar", -1) * 60000L, alarm.getTriggerAtMs());
        // Firing the alarm delivers it, and idling the main looper lets the resulting work run
        // before the notifications are read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Noticias 24", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification text has no space after the colon, unlike the detail screen's
        // now-playing text.
        assertEquals("Ahora:" + G1[3], posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void longPressOnRowOrCellShowsInfoDialogThatPlays() throws Exception {
        Activity main = main();
        // A long press on a list row opens the info dialog for that channel.
        row(main.findViewById(R.id.channelListView), 0).performLongClick();
        DialogFragment dialog = dialog(main);
        // Only the first two visible texts, channel name and description, are checked.
        assertEquals(Arrays.asList("Noticias 24", "Canal de Noticias"), Harness.visibleText(dialog.getView()).subList(0, 2));
        dialog.getView().findViewById(R.id.btnReproducir).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        // From the dialog, the list's row 0 plays in ReproductorSecundarioActivity, while the
        // grid's row 1 below plays in ReproductorActivity.
        assertEquals(ReproductorSecundarioActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("CodCanal", 0));
        // action_swap switches from the list view to the grid view, whose row 1 holds the channel
        // titled Canal Uno.
        shadowOf(main).clickMenuItem(R.id.action_swap);
        row(main.findViewById(R.id.channelGridView), 1).performLongClick();
        dialog(main).getView().findViewById(R.id.btnReproducir).performClick();
        player = shadowOf(main).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Canal Uno", player.getStringExtra("Titulo"));
        // Extras arrives as an empty string, not null, for this channel.
        assertEquals("", player.getStringExtra("Extras"));
    }

    /**
     * Launches the main screen and waits up to 15 s for the channel list adapter, whose presence
     * marks the channels as loaded.
     */
    private Activity main() throws Exception {
        Activity main = Harness.launch(Harness.mainIntent(ctx, "", "", "", 0, 0));
        ListView list = main.findViewById(R.id.channelListView);
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null, 15000));
        return main;
    }

    /**
     * Clicks the info icon inside the given row and returns the intent it started, which must
     * target CanalDetalleActivity; that activity itself is not launched here.
     */
    private Intent info(Activity main, int position) {
        row(main.findViewById(R.id.channelListView), position).findViewById(R.id.infoView).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(CanalDetalleActivity.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    /**
     * Scrolls the position into view and idles 100 ms of main-looper time so the row is laid out;
     * getChildAt takes an index among visible children, hence the subtraction of the first visible
     * position.
     */
    private static View row(AdapterView<?> list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Flushing transactions and idling the looper makes a just-shown dialog fragment findable; the
     * lookup returns null if nothing was added under the tag simple dialog.
     */
    private static DialogFragment dialog(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("simple dialog");
    }

    /**
     * Builds each row with getView instead of reading on-screen children, so rows outside the
     * viewport are included; the guide list keeps its title in titleView, other lists in
     * txtTitulo.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getView(i, null, list).<TextView>findViewById(
                list.getId() == R.id.guideList ? R.id.titleView : R.id.txtTitulo).getText()));
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
