package playback.source;

import android.os.Handler;

import java.io.IOException;

import drm.DrmEventListener;
import player.MediaItem;
import player.Timeline;
import upstream.Allocator;
import upstream.TransferListener;

public interface MediaSource {
    interface SourceInfoListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }
    final class MediaPeriodId extends PeriodKey {
        public MediaPeriodId(Object u) {
            super(u);
        }

        public MediaPeriodId(PeriodKey other) {
            super(other);
        }

        public MediaPeriodId(Object u, long ws, int di) {
            super(u, ws, di);
        }

        public MediaPeriodId(Object u, int ps, int pi, long ws) {
            super(u, ps, pi, ws);
        }

        public MediaPeriodId copyWithPeriodUid(Object uid) {
            return new MediaPeriodId(super.copyWithUid(uid));
        }
    }
    void enableSource(MediaSource.SourceInfoListener listener);
    void addDrmEventListener(Handler handler, DrmEventListener listener);
    MediaItem getMediaItem();
    void prepareSource(MediaSource.SourceInfoListener listener);
    void maybeThrowSourceInfoRefreshError() throws IOException;
    MediaPeriod createPeriod(MediaPeriodId wd, Allocator allocator, long sp);
    void releasePeriod(MediaPeriod period);
    void releaseSource(MediaSource.SourceInfoListener listener);
    void addEventListener(Handler handler, SourceEventListener listener);
    void removeEventListener(SourceEventListener s);
    boolean isSingleWindow();
    Timeline getTimeline();
    void prepareChildSource(MediaSource.SourceInfoListener listener, TransferListener tl);
}
