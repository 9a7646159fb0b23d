// Stand-in for the publication model of the Readium shared library (org.readium.r2.shared, not
// served here): what EpubParser reads from a book's package document.
package org.readium.r2.shared

import java.io.Serializable

/**
 * One parsed book: [spine] is the reading order, [tableOfContents] the book's own table of
 * contents, [coverLink] the cover image if the book names one.
 */
class Publication(
    val metadata: Metadata,
    val spine: List<Link>,
    val tableOfContents: List<Link>,
    val coverLink: Link?
) : Serializable

class Metadata(
    /** The book's dc:language entries, in document order, e.g. "en" or "zh-CN". */
    val languages: List<String> = emptyList()
) : Serializable

/**
 * A resource of the book. [href] is its path from the root of the EPUB zip with a leading "/"
 * (plus a "#fragment" for a table-of-contents entry); [typeLink] is its media type.
 */
class Link(
    val href: String? = null,
    val typeLink: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
) : Serializable
