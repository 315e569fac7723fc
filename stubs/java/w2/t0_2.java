// Stand-in for the video engine's media format t0_2.
package w2;

public final class t0_2 {
}
