// Stand-in for the video engine's LoadEventInfo (only named by MediaSourceDispatch).
package playback.source;

public final class LoadEventInfo {
}
