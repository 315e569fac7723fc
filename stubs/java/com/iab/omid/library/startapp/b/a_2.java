// Stand-in for the ad-measurement library's session registry a_2: the sessions added to it.
package com.iab.omid.library.startapp.b;

import com.iab.omid.library.startapp.adsession.c_2;

import java.util.ArrayList;
import java.util.Collection;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final ArrayList<c_2> sessions = new ArrayList<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void a(c_2 session) {
        sessions.add(session);
    }

    public synchronized Collection<c_2> b() {
        return new ArrayList<>(sessions);
    }
}
