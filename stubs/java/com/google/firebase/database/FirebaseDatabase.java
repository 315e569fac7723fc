// Stand-in for the realtime database's FirebaseDatabase: paths are read from the local API stand-in.
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The local API stand-in's address, from the system property stubs.server as it is at each read. */
    String base() {
        return System.getProperty("stubs.server", "http://localhost:8090");
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
