// Stand-in for the realtime database's DatabaseReference: GETs <stubs.server>/db/<path> and parses the JSON.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONTokener;

public final class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    /** Reads the value at this path once, off the main thread, and reports it on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(database.base() + "/db/" + path).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    String text = body.toString("UTF-8").trim();
                    Object value = text.isEmpty() ? null : new JSONTokener(text).nextValue();
                    main.post(() -> listener.onDataChange(new DataSnapshot(value)));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, even an unreachable server or an error status, cancels here; the
                // realtime database keeps such a read waiting for a connection and cancels mainly
                // when access is denied.
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
    }
}
