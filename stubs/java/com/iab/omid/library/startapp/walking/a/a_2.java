// Stand-in for the ad-measurement library's publish task base a_2: the session ids, the state and its time.
package com.iab.omid.library.startapp.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b_2 {
    protected final HashSet<String> a;
    protected final JSONObject b;
    protected final long c;

    public a_2(b_2.b_3 callback, HashSet<String> ids, JSONObject json, long timestamp) {
        super(callback);
        this.a = ids;
        this.b = json;
        this.c = timestamp;
    }
}
