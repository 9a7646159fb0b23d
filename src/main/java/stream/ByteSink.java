/*
 * A closeable, flushable target that takes a given number of bytes from a Buffer and exposes a
 * Timeout.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;

public interface ByteSink extends Closeable, Flushable {
    void write(Buffer source, long byteCount);

    @Override
    void flush();

    @Override
    void close();

    Timeout timeout();
}
