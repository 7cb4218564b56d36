package unnamed;

/** Keeps up to 64 KiB of unused segments, so buffers reuse them instead of allocating new ones. */
public final class SegmentPool {
    public static final SegmentPool INSTANCE = new SegmentPool();
    public static final long MAX_SIZE = 64 * 1024;

    /** Singly linked list of the pooled segments. */
    public Segment next;
    public long byteCount;

    public Segment take() {
        synchronized (this) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    /** Takes back an unlinked segment; when the pool is full, it is left to the garbage collector. */
    public void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        synchronized (this) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return;
            byteCount += Segment.SIZE;
            segment.pos = 0;
            segment.limit = 0;
            segment.next = next;
            next = segment;
        }
    }
}
