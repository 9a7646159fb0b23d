package stream;

import java.io.Closeable;
import java.io.IOException;

public interface ByteSource extends Closeable {
    long read(Buffer sink, long byteCount);

    /**
     * Returns the timeout for this source.
     */
    Timeout timeout();

    /**
     * close may throw IOException here, unlike ByteSink.close.
     */
    @Override
    void close() throws IOException;
}
