package tracking;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/** Measures how long an activity stays visible, from its resume to its pause. */
public class ActivityTracker {

    /**
     * One start time shared by all activities; a second resume before a pause overwrites it.
     */
    private static long resumedAt;

    public static void onActivityResumed(Activity activity) {
        // elapsedRealtime, not wall time, so clock changes cannot skew the measured span.
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onActivityPaused(Activity activity) {
        Log.d("ActivityTracker", activity.getLocalClassName() + " visible " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
    }
}
