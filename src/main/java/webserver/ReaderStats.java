package webserver;

/**
 * Byte counts of the Wi-Fi upload in progress, as GET /upload reports them to the browser page.
 */
public interface ReaderStats {
    /** Bytes of the request body received so far. */
    long getSize();

    /** Length of the request body being received. */
    long getTotal();
}
