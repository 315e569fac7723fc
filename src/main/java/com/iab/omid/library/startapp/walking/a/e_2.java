/*
 * Forwards the string form of b to ad sessions. The post-execute step passes that string to
 * a(String), which hands it through e().b(str, c) to each registry session whose f() value is in
 * a.
 */
package com.iab.omid.library.startapp.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public final class e_2 extends com.iab.omid.library.startapp.walking.a.a_2 {
    public e_2(b_2.b_3 callback, HashSet<String> ids, JSONObject json, long timestamp) {
        super(callback, ids, json, timestamp);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.b.toString();
    }

    @Override
    protected final void onPostExecute(Object result) {
        a((String) result);
    }

    @Override
    protected final void a(String str) {
        com.iab.omid.library.startapp.b.a_2 registry = com.iab.omid.library.startapp.b.a_2.a();
        if (registry != null) {
            // Forward the state only to the sessions whose id is in the set
            for (com.iab.omid.library.startapp.adsession.c_2 adSession : registry.b()) {
                if (this.a.contains(adSession.f())) {
                    adSession.e().b(str, this.c);
                }
            }
        }
        // Runs even when the registry is null or no session matches.
        super.a(str);
    }
}
