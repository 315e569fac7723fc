/*
 * Declares what a playback source offers the player: listener registration for source and DRM
 * events, preparing, enabling and releasing the source, and creating and releasing media periods
 * addressed by a MediaPeriodId. The nested MediaPeriodId subclasses the library's period id, so
 * this interface's methods take its own type while all fields stay in the parent.
 */
package playback.source;

import android.os.Handler;

import java.io.IOException;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public interface MediaSource {
    /**
     * Callback given a source and a Timeline; the enable, prepare, release and child-preparation
     * methods below each take one.
     */
    interface SourceInfoListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }
    /**
     * Each constructor passes its arguments unchanged to the superclass constructor with the same
     * parameter types and adds no state.
     */
    final class MediaPeriodId extends com.google.android.exoplayer2.source.MediaPeriodId {
        public MediaPeriodId(Object u) {
            super(u);
        }

        public MediaPeriodId(com.google.android.exoplayer2.source.MediaPeriodId other) {
            super(other);
        }

        public MediaPeriodId(Object u, long ws, int di) {
            super(u, ws, di);
        }

        public MediaPeriodId(Object u, int ps, int pi, long ws) {
            super(u, ps, pi, ws);
        }

        /**
         * Re-wraps the superclass copy in this subtype; because new is always called, the result
         * is a distinct object even when uid equals the current period uid.
         */
        public MediaPeriodId copyWithPeriodUid(Object uid) {
            return new MediaPeriodId(super.copyWithPeriodUid(uid));
        }
    }
    void enableSource(MediaSource.SourceInfoListener listener);
    void addDrmEventListener(Handler handler, DrmSessionEventListener listener);
    MediaItem getMediaItem();
    void prepareSource(MediaSource.SourceInfoListener listener);
    void maybeThrowSourceInfoRefreshError() throws IOException;
    MediaPeriod createPeriod(MediaPeriodId wd, Allocator allocator, long sp);
    void releasePeriod(MediaPeriod period);
    void releaseSource(MediaSource.SourceInfoListener listener);
    void addEventListener(Handler handler, MediaSourceEventListener listener);
    void removeEventListener(MediaSourceEventListener s);
    boolean isSingleWindow();
    Timeline getTimeline();
    void prepareChildSource(MediaSource.SourceInfoListener listener, TransferListener tl);
}
