// Stand-in for the video engine's MediaPeriod (only named by MediaSource).
package playback.source;

public interface MediaPeriod {
}
