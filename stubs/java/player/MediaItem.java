// Stand-in for the video engine's MediaItem (only named by MediaSource).
package player;

public final class MediaItem {
}
