package unnamed;

/** An immutable sequence of bytes (what BufferedSink.writeByteString writes). */
public final class ByteString {
    public final byte[] data;

    public ByteString(byte[] data) {
        this.data = data.clone();
    }
}
