// Stand-in for the video engine's media source p_2 that the player activity hands its player.
package y3;

public interface p_2 {
}
