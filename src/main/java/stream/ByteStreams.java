/*
 * Static entry points for byte streams. The buffer methods wrap a sink or source through
 * BufferedStreams, and the sink and source methods open raw streams over files, input streams and
 * sockets through PlatformStreams; each method only delegates.
 */
package stream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public abstract class ByteStreams {

    public static final BufferedByteSink buffer(ByteSink sink) {
        return BufferedStreams.buffer(sink);
    }

    public static final BufferedByteSource buffer(ByteSource source) {
        return BufferedStreams.buffer(source);
    }

    public static final boolean isKnownAssertionError(AssertionError error) {
        return PlatformStreams.isKnownAssertionError(error);
    }

    /**
     * The socket variants declare IOException and pass it on from PlatformStreams.
     */
    public static final ByteSink sink(Socket socket) throws IOException {
        return PlatformStreams.sink(socket);
    }

    public static final ByteSource source(File file) {
        return PlatformStreams.source(file);
    }

    public static final ByteSource source(InputStream stream) {
        return PlatformStreams.source(stream);
    }

    public static final ByteSource source(Socket socket) throws IOException {
        return PlatformStreams.source(socket);
    }
}
