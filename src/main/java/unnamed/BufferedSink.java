/*
 * Declares a byte sink that is also an NIO writable channel, with typed and text write methods
 * that each return the sink itself so writes can be chained, plus separate emit and flush calls.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

/**
 * A sink that keeps a buffer internally and offers convenience write methods.
 */
public interface BufferedSink extends Sink, WritableByteChannel
{

    Buffer buffer();

    long writeAll(Source source);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeHexLong(long v);

    BufferedSink writeUtf8(String string);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink emit();

    @Override
    void flush();

    Buffer getBuffer();
}
