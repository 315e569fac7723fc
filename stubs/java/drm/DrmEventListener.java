// Stand-in for the video engine's DrmEventListener (only named by MediaSource).
package drm;

public interface DrmEventListener {
}
