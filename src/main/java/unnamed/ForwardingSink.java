/*
 * Wraps another Sink and passes timeout, write, flush and close straight through to it, so a
 * subclass overrides only the calls it needs to change.
 */
package unnamed;

import java.io.IOException;

/** A {@link Sink} which forwards calls to another. Useful for subclassing. */
public abstract class ForwardingSink implements Sink {
    public final Sink delegate;

    public ForwardingSink(Sink delegate) {
        // checkParameterNotNull always throws an IllegalArgumentException naming the calling
        // method and the parameter, so the following throw is not reached.
        if (delegate == null) {
            NullChecks.checkParameterNotNull("delegate");
            throw null;
        }
        this.delegate = delegate;
    }

    /**
     * Returns {@link #delegate}.
     *
     * @return the delegate
     */
    public final Sink delegate() {
        return delegate;
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    /** @param source Buffer */
    @Override public void write(Buffer source, long byteCount) throws IOException {
        // Only the source is checked here; byteCount goes to the delegate unchecked.
        if (source == null) {
            NullChecks.checkParameterNotNull("source");
            throw null;
        }
        delegate.write(source, byteCount);
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public String toString() {
        // Yields for example "LoggingSink(x)": the runtime simple class name, then the delegate's
        // own toString in parentheses.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('(');
        sb.append(delegate);
        sb.append(')');
        return sb.toString();
    }

    public final Sink _deprecated_delegate() {
        return delegate;
    }
}
