/*
 * Drains bytes from a segmented Buffer into an OutputStream, checking the Timeout before each
 * chunk. write copies from the head segment, advances its read position, lowers the buffer size
 * and recycles each segment once it is drained. flush and close pass straight through to the
 * stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RealSink implements Sink {
  public final OutputStream out;
  public final Timeout timeout;

  public RealSink(OutputStream out, Timeout timeout) {
    this.out = out;
    this.timeout = timeout;
  }

  @Override
  public void write(Buffer source, long byteCount) throws IOException {
    DefectReportUtil.checkOffsetAndCount(source.size, 0L, byteCount);
    while (byteCount > 0) {
      timeout.throwIfReached();
      // Write a single chunk of size at most 'byteCount'.
      Segment head = source.head;
      // For example, 10000 bytes over a full 8192-byte head segment go out as 8192 bytes and then
      // 1808 from the next segment.
      int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
      out.write(head.data, head.pos, toCopy);
      head.pos += toCopy;
      byteCount -= toCopy;
      source.size -= toCopy;
      // Recycle the segment if we've drained it.
      if (head.pos == head.limit) {
        source.head = head.pop();
        SegmentPool.INSTANCE.recycle(head);
      }
    }
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  @Override
  public Timeout timeout() {
    return timeout;
  }

  @Override
  public String toString() {
    return "sink(" + out + ')';
  }
}
