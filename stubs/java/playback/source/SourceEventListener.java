// Stand-in for the video engine's SourceEventListener (only named by MediaSource).
package playback.source;

public interface SourceEventListener {
}
