// Stand-in for the video engine's TransferListener (only named by MediaSource).
package upstream;

public interface TransferListener {
}
