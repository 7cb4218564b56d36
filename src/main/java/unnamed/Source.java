package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Supplies bytes (what BufferedSink.writeAll drains). */
public interface Source extends Closeable {
    /** Appends up to byteCount bytes to sink; returns how many it read, or -1 at the end. */
    long read(Buffer sink, long byteCount) throws IOException;
}
