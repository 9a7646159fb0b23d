// Stand-in for the book server of the Readium streamer (org.readium.r2.streamer, not served here),
// on NanoHTTPD 2.3.1 and bound to 127.0.0.1. It serves each added book whole at /<name> and, for
// an EPUB, every entry of its zip at /<name>/<path>; other paths come from the app's assets
// folder, fonts from the copies loadResources writes to the files dir.
package org.readium.r2.streamer.Server

import android.content.Context
import android.content.res.AssetManager
import fi.iki.elonen.NanoHTTPD
import org.readium.r2.streamer.Parser.PubBox
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class Server(port: Int) : NanoHTTPD("127.0.0.1", port) {

    private class Book(val pubBox: PubBox?, val file: File?)

    private val books = ConcurrentHashMap<String, Book>()
    @Volatile private var assets: AssetManager? = null
    @Volatile private var fontDir: File? = null

    /**
     * Registers a book under [fileName] ("/<guid>.<ext>"). An EPUB is served from its [pubBox];
     * any other [fileType] is the file at [pathBase].
     */
    fun addBook(pubBox: PubBox?, fileName: String, assets: AssetManager, fileType: Int, pathBase: String?) {
        if (this.assets == null) {
            this.assets = assets
        }
        val name = if (fileName.startsWith("/")) fileName else "/$fileName"
        books[name] = if (fileType == BookType.EPUB.value && pubBox != null) {
            Book(pubBox, File(pubBox.container.path))
        } else {
            Book(null, pathBase?.let(::File))
        }
    }

    /**
     * Serves the reader's page files from [assets] and copies the fonts under assets/fonts into
     * the files dir. Returns one line per font that could not be written; empty when all were.
     */
    fun loadResources(assets: AssetManager, context: Context): String? {
        this.assets = assets
        val log = StringBuilder()
        val dir = File(context.filesDir, "fonts")
        val fonts = try {
            assets.list("fonts") ?: emptyArray()
        } catch (e: IOException) {
            log.append("fonts: ").append(e.message).append('\n')
            emptyArray()
        }
        if (fonts.isNotEmpty() && !dir.isDirectory && !dir.mkdirs()) {
            return "Could not create $dir"
        }
        for (font in fonts) {
            try {
                assets.open("fonts/$font").use { input -> File(dir, font).outputStream().use { input.copyTo(it) } }
            } catch (e: IOException) {
                log.append("fonts/").append(font).append(": ").append(e.message).append('\n')
            }
        }
        fontDir = dir
        return log.toString()
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.method != Method.GET && session.method != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed")
        }
        val uri = session.uri
        if (uri.split('/').contains("..")) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden")
        }
        for ((name, book) in books) {
            if (uri == name) {
                return book.file?.takeIf { it.isFile }?.let { fileResponse(it, name) } ?: notFound(uri)
            }
            if (book.pubBox != null && uri.startsWith("$name/")) {
                val bytes = book.pubBox.container.data(uri.substring(name.length + 1)) ?: return notFound(uri)
                return newFixedLengthResponse(Response.Status.OK, mimeType(uri), ByteArrayInputStream(bytes), bytes.size.toLong())
            }
        }
        val path = uri.removePrefix("/")
        val font = fontDir?.takeIf { path.startsWith("fonts/") }?.let { File(it, path.removePrefix("fonts/")) }
        if (font != null && font.isFile) {
            return fileResponse(font, path)
        }
        val asset = try {
            assets?.open(path)
        } catch (e: IOException) {
            null
        }
        return asset?.let { newChunkedResponse(Response.Status.OK, mimeType(path), it) } ?: notFound(uri)
    }

    private fun fileResponse(file: File, name: String): Response =
        newFixedLengthResponse(Response.Status.OK, mimeType(name), FileInputStream(file), file.length())

    private fun notFound(uri: String): Response =
        newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: $uri")

    private fun mimeType(path: String): String =
        MIME_TYPES[path.substringAfterLast('/').substringAfterLast('.', "").lowercase()] ?: "application/octet-stream"

    private companion object {
        val MIME_TYPES = mapOf(
            "xhtml" to "application/xhtml+xml", "html" to "text/html", "htm" to "text/html",
            "css" to "text/css", "js" to "application/javascript", "json" to "application/json",
            "xml" to "application/xml", "opf" to "application/oebps-package+xml",
            "ncx" to "application/x-dtbncx+xml", "svg" to "image/svg+xml", "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif", "webp" to "image/webp",
            "ttf" to "font/ttf", "otf" to "font/otf", "woff" to "font/woff", "woff2" to "font/woff2",
            "mp3" to "audio/mpeg", "mp4" to "video/mp4", "txt" to "text/plain",
            "epub" to "application/epub+zip", "pdf" to "application/pdf",
            "mobi" to "application/x-mobipocket-ebook", "azw" to "application/vnd.amazon.ebook",
            "azw3" to "application/vnd.amazon.ebook"
        )
    }
}
