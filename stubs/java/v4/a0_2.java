// Stand-in for the video engine's video event listener a0_2: the events the player activity receives.
package v4;

import android.view.Surface;

public interface a0_2 {
    void A(Surface surface);

    void I(int count, long elapsed);

    void T(w2.t0_2 format, z2.g_2 evaluation);

    void Y(long value, int count);

    void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void j(String name);

    void n(String name, long startMs, long durationMs);

    void u(z2.d_2 counters);

    void x(z2.d_2 counters);

    void y(w2.t0_2 format);
}
