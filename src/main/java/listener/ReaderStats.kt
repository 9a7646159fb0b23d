package listener

/**
 * What the Wi-Fi transfer screen hears from the upload server: progress of the body being received
 * and errors. Its byte counts are also what GET /upload reports ([webserver.ReaderStats]).
 */
interface ReaderStats : webserver.ReaderStats {
    val totalBytes: Long
    val currentBytes: Long

    fun onTransferError(errorMessage: String)

    /**
     * [current] of [total] body bytes received. [path] is the saved book file and [fileName] the
     * name the browser sent; exactly one call per saved file has current == total, after the file
     * is complete.
     */
    fun onProgress(current: Long, total: Long, path: String?, fileName: String?)

    override fun getSize(): Long = currentBytes

    override fun getTotal(): Long = totalBytes
}
