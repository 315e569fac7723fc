// Stand-in for the video engine's PeriodKey: which period (and ad, if any) of a timeline is meant.
package playback.source;

public class PeriodKey {
    private final Object uid;
    private final int groupIndex;
    private final int indexInGroup;
    private final long windowSequence;
    private final int nextGroupIndex;

    public PeriodKey(Object uid) {
        this(uid, -1, -1, -1L, -1);
    }

    public PeriodKey(Object uid, long windowSequence, int nextGroupIndex) {
        this(uid, -1, -1, windowSequence, nextGroupIndex);
    }

    public PeriodKey(Object uid, int groupIndex, int indexInGroup, long windowSequence) {
        this(uid, groupIndex, indexInGroup, windowSequence, -1);
    }

    public PeriodKey(PeriodKey other) {
        this(other.uid, other.groupIndex, other.indexInGroup, other.windowSequence, other.nextGroupIndex);
    }

    private PeriodKey(Object uid, int groupIndex, int indexInGroup, long windowSequence, int nextGroupIndex) {
        this.uid = uid;
        this.groupIndex = groupIndex;
        this.indexInGroup = indexInGroup;
        this.windowSequence = windowSequence;
        this.nextGroupIndex = nextGroupIndex;
    }

    /** The same key for another period uid. */
    public PeriodKey copyWithUid(Object uid) {
        return new PeriodKey(uid, groupIndex, indexInGroup, windowSequence, nextGroupIndex);
    }
}
