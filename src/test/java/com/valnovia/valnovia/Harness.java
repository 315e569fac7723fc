package com.valnovia.valnovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import app.portal.AppHelper;

/** Test helpers: starts the API stand-in once per JVM and drives the paused main looper. */
public final class Harness {
    /**
     * Base URL of the first server, set once and returned by every later call.
     */
    private static String server;
    private static Process other;

    private Harness() {}

    /** Starts stubs/server/server.js on a free port; sets the `stubs.server` setting; returns its base URL. */
    public static synchronized String server() {
        // Only the first call starts a process; synchronized so concurrent first calls cannot
        // start two.
        if (server != null) return server;
        try {
            Process p = start(null);
            // The hook ends the node process when the JVM exits; nothing else stops the first
            // server.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // start has just set this property to the new server's URL.
            server = System.getProperty("stubs.server");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the API stand-in on a free port with the data file (null: its own), waits for it and points the reads at it. */
    private static Process start(File data) throws Exception {
        int port;
        // Binding port 0 yields a free port; the socket is closed so node can bind it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // inheritIO puts the server's output in the test log; the script path is relative to the
        // working directory.
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js").inheritIO();
        pb.environment().put("PORT", String.valueOf(port));
        if (data != null) pb.environment().put("DATA", data.getPath());
        Process p = pb.start();
        // Polls every 100 ms until the port accepts a connection. It gives up after about 10 s, or
        // at once if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) { break; } catch (Exception e) {
                if (i > 100 || !p.isAlive()) throw new IllegalStateException("API stand-in did not start", e);
                Thread.sleep(100);
            }
        }
        // Every start repoints this property, so a second server takes over the reads until
        // stopOtherServer.
        System.setProperty("stubs.server", "http://localhost:" + port);
        return p;
    }

    /** Starts a second API stand-in whose data has each path (a/b/c) set to the value after it; the database reads go to it. */
    public static String otherServer(Object... changes) throws Exception {
        stopOtherServer();
        // Always starts from stubs/server/data.json, so changes never pile up between calls.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        for (int c = 0; c < changes.length; c += 2) {
            String[] keys = ((String) changes[c]).split("/");
            JSONObject node = data;
            // Walks all keys but the last as nested objects, and a missing one throws. The last
            // key is set, replacing any old value; ("x/y/z", 5) sets data.x.y.z to 5.
            for (int i = 0; i < keys.length - 1; i++) node = node.getJSONObject(keys[i]);
            node.put(keys[keys.length - 1], changes[c + 1]);
        }
        File file = File.createTempFile("data", ".json");
        // The temporary data file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The previous second server was stopped above, so at most one runs.
        other = start(file);
        return System.getProperty("stubs.server");
    }

    /** Stops the second stand-in, if one runs, and points the database reads back at the first. */
    public static void stopOtherServer() throws InterruptedException {
        if (other != null) {
            other.destroy();
            other.waitFor();
            other = null;
        }
        // server() returns the cached URL, starting the first server only if none runs yet.
        System.setProperty("stubs.server", server());
    }

    /** Runs the main looper until the condition holds (false after the timeout). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Timeout is wall-clock. Each round runs the due main-looper tasks, then sleeps 25 ms so
        // background threads can post more.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // An interrupt ends the wait as false.
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
        // One last run and check after the deadline, so a task posted during the final sleep still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits for the activity to start another one and returns that intent, or null. */
    public static Intent nextStarted(Activity activity, long timeoutMs) {
        Intent[] found = new Intent[1];
        // The array cell lets the lambda keep the intent it saw. getNextStartedActivity consumes
        // it, so one start is never returned twice.
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return found[0];
    }

    /** Creates, starts and resumes the activity class named by the intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; setup runs create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view. */
    public static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The identity as Login_Activity stores it: encrypted with the preference key, then URL-encoded. */
    public static String identity(Context context, String id) throws Exception {
        return URLEncoder.encode(AppHelper.encryptWithPreferenceKey(id, context), "utf-8");
    }

    /** MainActivity's intent as Login_Activity sends it, with the five promo extras. */
    public static Intent mainIntent(Context context, String text, String image, String link, int placement, int number) {
        return new Intent(context, MainActivity.class).putExtra("TextoPublicidad", text).putExtra("UrlImagenPublicidad", image)
                .putExtra("LinkPublicidad", link).putExtra("mostraranunciop", placement).putExtra("mostraranuncionu", number)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The body a GET of the URL answers. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole stream as one token; an empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The JSON answer to a POST of the JSON body to the URL. */
    public static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /**
     * Files under target, relative to the working directory.
     */
    public static File target(String name) {
        return new File("target", name);
    }
}
