/*
 * Groups five static methods that take a listener, an int, a MediaPeriodId and load data; none
 * returns a value or touches shared state, so the order they are called in does not matter.
 */
package playback.source;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

// No-op default implementations of the source event callbacks.
public final class MediaSourceDispatch {
    /**
     * The body reads no argument, so null for any parameter, the listener included, raises no
     * exception, and no callback reaches the listener.
     */
    public static void dispatchLoadStarted(MediaSourceEventListener sourceEventListener,
                                     int id,
                                     MediaSource.MediaPeriodId mediaPeriodId,
                                     LoadEventInfo loadEventInfo,
                                     MediaLoadData mediaLoadData) {

    }
    public static void dispatchLoadCompleted(MediaSourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }
    public static void dispatchLoadCanceled(MediaSourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }
    /**
     * Unlike the three load methods, this one and dispatchDownstreamFormatChanged take only
     * MediaLoadData, without LoadEventInfo.
     */
    public static void dispatchUpstreamDiscarded(MediaSourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }
    public static void dispatchDownstreamFormatChanged(MediaSourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }
}
