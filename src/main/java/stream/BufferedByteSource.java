/*
 * A buffered byte source that reads typed values from its bytes: single bytes, shorts, ints and
 * longs in two byte orders, strings, lines, byte strings and byte arrays, either all that remain
 * or a given count. Most reads of a fixed size declare EOFException. It also works as a
 * ReadableByteChannel and can be read as an InputStream.
 */
package stream;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.ByteString;

public interface BufferedByteSource extends ByteSource, ReadableByteChannel {
    /** Returns this source's internal buffer.  */
    Buffer buffer();

    boolean exhausted();

    byte readByte() throws EOFException;

    byte[] readByteArray();

    short readShort() throws EOFException;

    short readShortLe() throws EOFException;

    int readInt() throws EOFException;

    int readIntLe() throws EOFException;

    long readLongLe() throws EOFException;

    long readLong() throws EOFException;

    String readLineStrict() throws EOFException;

    void require(long byteCount) throws EOFException;

    int select(Options options);

    ByteString readByteString();

    long readAll(ByteSink sink);

    void skip(long byteCount);

    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray(long byteCount) throws EOFException;

    String readString(long byteCount) throws EOFException;

    /**
     * Returns the [InputStream] based on this data source.
     */
    InputStream inputStream();

    String readString(Charset charset);

    String readLineStrict(long limit) throws EOFException;
}
