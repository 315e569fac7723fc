/*
 * Forwards the string form of b to matching ad sessions, but only when the background step
 * produced a string. That step returns null when b_2.b(b, d.a()) is true. Otherwise it stores b
 * through d.a(b) and then returns b's string form, which a(String) passes on through e().a(str,
 * c).
 */
package com.iab.omid.library.startapp.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public final class f_2 extends com.iab.omid.library.startapp.walking.a.a_2 {
    public f_2(b_2.b_3 callback, HashSet<String> ids, JSONObject json, long timestamp) {
        super(callback, ids, json, timestamp);
    }

    /**
     * Returns null when the check against the stored state passes;
     * otherwise stores the new state and returns it as a string.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        if (com.iab.omid.library.startapp.d.b_2.b(this.b, this.d.a())) {
            return null;
        }
        this.d.a(this.b);
        return this.b.toString();
    }

    @Override
    protected final void onPostExecute(Object result) {
        a((String) result);
    }

    @Override
    protected final void a(String str) {
        // A null or empty result fails this test, so no session gets anything, yet the
        // superclass's a(String) still runs below.
        if (!TextUtils.isEmpty(str)) {
            com.iab.omid.library.startapp.b.a_2 registry = com.iab.omid.library.startapp.b.a_2.a();
            if (registry != null) {
                for (com.iab.omid.library.startapp.adsession.c_2 adSession : registry.b()) {
                    if (this.a.contains(adSession.f())) {
                        adSession.e().a(str, this.c);
                    }
                }
            }
        }
        super.a(str);
    }
}
