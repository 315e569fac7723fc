// Stand-in for the video engine's decoder counters d_2.
package z2;

public final class d_2 {
}
