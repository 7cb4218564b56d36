package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/** Receives bytes taken from a {@link Buffer}; flush() and close() come from Flushable and Closeable. */
public interface Sink extends Closeable, Flushable {
    /** Removes byteCount bytes from the head of source and writes them on. */
    void write(Buffer source, long byteCount) throws IOException;

    Timeout timeout();
}
