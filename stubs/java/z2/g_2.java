// Stand-in for the video engine's decoder evaluation g_2.
package z2;

public final class g_2 {
}
