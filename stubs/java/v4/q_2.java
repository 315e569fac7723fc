// Stand-in for the video engine's helper q_2: the shared handling of these video events, which has nothing to do here.
package v4;

public final class q_2 {
    private q_2() {
    }

    public static void d(a0_2 listener, String name) {
    }

    public static void g(a0_2 listener, long value, int count) {
    }

    public static void i(a0_2 listener, w2.t0_2 format, z2.g_2 evaluation) {
    }
}
