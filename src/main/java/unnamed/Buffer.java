package unnamed;

/**
 * Bytes held in a circular list of segments taken from {@link SegmentPool}: head is the oldest
 * segment, size the number of bytes held. A sink such as {@link RealSink} drains it from the head.
 */
public final class Buffer {
    public Segment head;
    public long size;

    /** Appends byteCount bytes of source starting at offset. */
    public Buffer write(byte[] source, int offset, int byteCount) {
        DefectReportUtil.checkOffsetAndCount(source.length, offset, byteCount);
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail;
            if (head == null) {
                head = SegmentPool.INSTANCE.take();
                head.next = head;
                head.prev = head;
                tail = head;
            } else {
                tail = head.prev;
                if (tail.limit == Segment.SIZE) {
                    tail = tail.push(SegmentPool.INSTANCE.take());
                }
            }
            int toCopy = Math.min(end - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return this;
    }
}
