// Stand-in for the ad-measurement library's base task b_2: an AsyncTask whose state is read/stored through b_3.
package com.iab.omid.library.startapp.walking.a;

import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class b_2 extends AsyncTask<Object, Void, Object> {
    /** Holds the last state the tasks stored. */
    public interface b_3 {
        JSONObject a();

        void a(JSONObject state);
    }

    protected final b_3 d;
    private boolean finished;

    protected b_2(b_3 d) {
        this.d = d;
    }

    /** Where a task ends, after its own handling of the result. */
    protected void a(String result) {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Runs the task on the calling thread: doInBackground, then onPostExecute with its result. */
    public final void runNow() {
        onPostExecute(doInBackground());
    }
}
