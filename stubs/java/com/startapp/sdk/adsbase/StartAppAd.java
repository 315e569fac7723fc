// Stand-in for the ad library's StartAppAd: no splash and no ads; showing an ad shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    /** Returns whether an ad was shown: never, as nothing is served. */
    public static boolean showAd(Context context) {
        return false;
    }
}
