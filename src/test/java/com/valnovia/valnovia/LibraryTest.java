/*
 * Exercises two behaviours of bundled libraries without a device. First, it checks which
 * registered sessions receive the state that e_2 and f_2 hand on, recording every callback in got.
 * Second, it checks that MediaPeriodId.copyWithPeriodUid changes only the uid. The session states
 * are kept in the stored field through store, so each test can set the starting state and read
 * what was written.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iab.omid.library.startapp.adsession.c_2;
import com.iab.omid.library.startapp.walking.a.b_2;
import com.iab.omid.library.startapp.walking.a.e_2;
import com.iab.omid.library.startapp.walking.a.f_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.source.MediaSource.MediaPeriodId;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Each callback adds "name letter state time", so the order and count of the lines show which
     * session was called, through which method, with what.
     */
    private final List<String> got = new ArrayList<>();
    private JSONObject stored;
    /**
     * The e_2 and f_2 tasks read and write state through this object, so tests preset stored and
     * later assert on it.
     */
    private final b_2.b_3 store = new b_2.b_3() {
        public JSONObject a() { return stored; }
        public void a(JSONObject state) { stored = state; }
    };

    /**
     * Each session is built with a callback that logs under the given name and is passed to
     * a_2.a().a before it is returned. The tests create an "out" session so that a call reaching
     * it would show up in got.
     */
    private c_2 session(String name) {
        c_2 s = new c_2(new com.iab.omid.library.startapp.publisher.a_2() {
            public void a(String state, long t) { got.add(name + " a " + state + " " + t); }
            public void b(String state, long t) { got.add(name + " b " + state + " " + t); }
        });
        com.iab.omid.library.startapp.b.a_2.a().a(s);
        return s;
    }

    // e_2 hands even an empty (and unchanged) state to the sessions in its set only.
    @Test
    public void publishAllReachesSessionsInSet() {
        c_2 in = session("in");
        session("out");
        stored = new JSONObject();
        // Only the "in" session's f() value is in the set, so the expected single line proves
        // "out" was skipped.
        e_2 task = new e_2(store, new HashSet<>(List.of(in.f())), new JSONObject(), 5L);
        task.runNow();
        assertEquals(List.of("in b {} 5"), got);
        assertTrue(task.isFinished());
    }

    // f_2 hands on and stores only a changed state; an unchanged one reaches no session.
    @Test
    public void publishChangedSkipsUnchangedState() throws Exception {
        c_2 in = session("in");
        session("out");
        HashSet<String> ids = new HashSet<>(List.of(in.f()));
        stored = new JSONObject("{\"v\":1}");
        // The state given here equals the stored one, so the task finishes without calling any
        // session.
        f_2 same = new f_2(store, ids, new JSONObject("{\"v\":1}"), 6L);
        same.runNow();
        assertTrue(got.isEmpty());
        assertTrue(same.isFinished());
        JSONObject changed = new JSONObject("{\"v\":2}");
        // A changed state must reach "in" through method a, with this task's time 7, and then
        // replace the stored state.
        f_2 task = new f_2(store, ids, changed, 7L);
        task.runNow();
        assertEquals(List.of("in a {\"v\":2} 7"), got);
        assertEquals(changed, stored);
        assertTrue(task.isFinished());
    }

    // copyWithPeriodUid keeps every part of the id but the uid.
    @Test
    public void copyWithPeriodUidKeepsTheRest() throws Exception {
        // The four-argument id is built with uid "old", then copied under uid "new".
        MediaPeriodId id = new MediaPeriodId("old", 2, 3, 40L);
        MediaPeriodId copy = id.copyWithPeriodUid("new");
        assertEquals(parts(new MediaPeriodId("new", 2, 3, 40L)), parts(copy));
        // This fails unless the uid is among the fields that parts reads, which keeps the first
        // equality from passing trivially.
        assertNotEquals(parts(id), parts(copy));
        // The three-argument constructor is covered as well.
        assertEquals(parts(new MediaPeriodId("new", 9L, 1)), parts(new MediaPeriodId("u", 9L, 1).copyWithPeriodUid("new")));
    }

    /**
     * Reads every field declared on the exoplayer MediaPeriodId, private ones included through
     * setAccessible, in declaration order. Fields added only by the subclass are not read.
     */
    private static List<Object> parts(com.google.android.exoplayer2.source.MediaPeriodId key) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Field f : com.google.android.exoplayer2.source.MediaPeriodId.class.getDeclaredFields()) {
            f.setAccessible(true);
            out.add(f.get(key));
        }
        return out;
    }
}
