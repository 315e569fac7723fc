// Stand-in for the video engine's Timeline (only named by MediaSource).
package player;

public abstract class Timeline {
}
