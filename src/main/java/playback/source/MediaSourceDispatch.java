package playback.source;

// No-op default implementations of the source event callbacks.
public final class MediaSourceDispatch {
    public static void dispatchLoadStarted(SourceEventListener sourceEventListener,
                                     int id,
                                     MediaSource.MediaPeriodId mediaPeriodId,
                                     LoadEventInfo loadEventInfo,
                                     MediaLoadData mediaLoadData) {

    }
    public static void dispatchLoadCompleted(SourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }
    public static void dispatchLoadCanceled(SourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }
    public static void dispatchUpstreamDiscarded(SourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }
    public static void dispatchDownstreamFormatChanged(SourceEventListener sourceEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }
}
