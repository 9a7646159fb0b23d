// Stand-in for BookType of the Readium streamer (org.readium.r2.streamer, not served here): the
// book formats; the lower-case name is the file extension and the value is what the app stores.
package org.readium.r2.streamer.Server

enum class BookType(val value: Int) {
    EPUB(1),
    TXT(2),
    PDF(3),
    MOBI(4),
    AZW(5),
    AZW3(6)
}
