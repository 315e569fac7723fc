// Stand-in for the ad library's AdListener: ad event callbacks, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void g() {
    }

    public void o() {
    }

    public void p() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
