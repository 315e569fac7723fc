// Stand-in for the ad library's LoadAdError: why an ad did not load (here always no fill).
package com.google.android.gms.ads;

public final class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill for ad unit " + adUnitId);
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
