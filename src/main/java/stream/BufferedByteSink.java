/*
 * A buffered byte sink whose write methods return the same sink type, so calls can be chained. It
 * also works as a WritableByteChannel, offers an OutputStream view, and exposes its Buffer through
 * both buffer and getBuffer.
 */
package stream;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

import okio.ByteString;

public interface BufferedByteSink extends ByteSink, WritableByteChannel {
    Buffer buffer();

    long writeAll(ByteSource source);

    BufferedByteSink write(byte[] source);

    BufferedByteSink write(byte[] source, int offset, int byteCount);

    BufferedByteSink write(ByteString byteString);

    BufferedByteSink writeString(String string);

    BufferedByteSink writeDecimalLong(long v);

    BufferedByteSink writeLong(long v);

    BufferedByteSink writeInt(int i);

    BufferedByteSink writeShort(int s);

    BufferedByteSink writeByte(int i);

    @Override
    void flush();

    /**
     * Returns an output stream that writes to this sink.
     */
    OutputStream outputStream();

    Buffer getBuffer();
}
