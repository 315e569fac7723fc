// Stand-in for the video engine's MediaLoadData (only named by MediaSourceDispatch).
package playback.source;

public final class MediaLoadData {
}
