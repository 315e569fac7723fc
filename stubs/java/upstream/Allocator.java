// Stand-in for the video engine's Allocator (only named by MediaSource).
package upstream;

public interface Allocator {
}
