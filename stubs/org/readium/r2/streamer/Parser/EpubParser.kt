// Stand-in for the EPUB parser of the Readium streamer (org.readium.r2.streamer, not served here):
// reads a book's zip — META-INF/container.xml, the package document (metadata, manifest, spine,
// cover) and the table of contents from the EPUB 3 nav document or the EPUB 2 NCX.
package org.readium.r2.streamer.Parser

import org.readium.r2.shared.Link
import org.readium.r2.shared.Metadata
import org.readium.r2.shared.Publication
import org.readium.r2.streamer.Server.BookType
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URLDecoder
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

/** [pubBox] is null when the book could not be parsed; [errorMessage] then says why. */
data class ParseResult(val pubBox: PubBox?, val errorMessage: String, val fileType: Int)

data class PubBox(val publication: Publication, val container: Container)

/** The EPUB zip at [path]. */
class Container(val path: String) {
    /** The bytes of the entry at [relativePath] (no leading "/"), or null when there is none. */
    fun data(relativePath: String): ByteArray? = try {
        ZipFile(path).use { zip ->
            zip.getEntry(relativePath)?.takeIf { !it.isDirectory }?.let { entry ->
                zip.getInputStream(entry).use { it.readBytes() }
            }
        }
    } catch (e: IOException) {
        null
    }
}

class EpubParser {

    fun parseEpub(fileAtPath: String): ParseResult {
        val container = Container(fileAtPath)
        val containerXml = container.data("META-INF/container.xml")
            ?: return ParseResult(null, "Could not generate container", BookType.EPUB.value)
        return try {
            val opfPath = parseXml(containerXml).descendants("rootfile").firstOrNull()
                ?.getAttribute("full-path")?.takeIf { it.isNotEmpty() }
                ?: return ParseResult(null, "No package document named in META-INF/container.xml", BookType.EPUB.value)
            val opf = container.data(opfPath)
                ?: return ParseResult(null, "Missing package document $opfPath", BookType.EPUB.value)
            ParseResult(PubBox(parsePackage(parseXml(opf), opfPath, container), container), "", BookType.EPUB.value)
        } catch (e: Exception) {
            ParseResult(null, "Could not parse the book: ${e.message}", BookType.EPUB.value)
        }
    }

    private fun parsePackage(opf: Document, opfPath: String, container: Container): Publication {
        val base = directoryOf(opfPath)
        val items = opf.descendants("item").associateBy { it.getAttribute("id") }
        fun link(item: Element) = Link(resolve(base, item.getAttribute("href")), item.getAttribute("media-type"))

        val spine = opf.descendants("itemref").mapNotNull { items[it.getAttribute("idref")] }.map(::link)
        val languages = opf.descendants("language").map { it.textContent.trim() }.filter { it.isNotEmpty() }
        val cover = items.values.firstOrNull { "cover-image" in it.getAttribute("properties").split(' ') }
            ?: opf.descendants("meta").firstOrNull { it.getAttribute("name") == "cover" }
                ?.let { items[it.getAttribute("content")] }

        val nav = items.values.firstOrNull { "nav" in it.getAttribute("properties").split(' ') }
        val ncx = opf.descendants("spine").firstOrNull()?.getAttribute("toc")?.let { items[it] }
            ?: items.values.firstOrNull { it.getAttribute("media-type") == "application/x-dtbncx+xml" }
        // Only the table of contents is taken from the nav document or the NCX here; the Readium
        // parser also reads the page list, landmarks and the other navigation lists from them.
        val toc = nav?.let { navToc(it, base, container) }?.takeIf { it.isNotEmpty() }
            ?: ncx?.let { ncxToc(it, base, container) }
            ?: emptyList()
        // Only the dc:language entries reach the metadata in this stub; the Readium parser also
        // fills in the title, identifier, authors and the other package metadata.
        return Publication(Metadata(languages), spine, toc, cover?.let(::link))
    }

    /** The entries of the nav element of type "toc" in an EPUB 3 navigation document. */
    private fun navToc(item: Element, base: String, container: Container): List<Link>? {
        val path = resolve(base, item.getAttribute("href")).substring(1)
        val doc = container.data(path)?.let { tryParseXml(it) } ?: return null
        val navs = doc.descendants("nav")
        val toc = navs.firstOrNull { "toc" in it.getAttributeNS(OPS_NS, "type").split(' ') } ?: navs.firstOrNull()
        val list = toc?.let { childElements(it, "ol").firstOrNull() } ?: return null
        return navItems(list, directoryOf(path))
    }

    private fun navItems(list: Element, base: String): List<Link> = childElements(list, "li").map { li ->
        val label = childElements(li, "a").firstOrNull() ?: childElements(li, "span").firstOrNull()
        val href = label?.getAttribute("href")?.takeIf { it.isNotEmpty() }
        Link(
            href = href?.let { resolve(base, it) },
            title = label?.textContent?.replace(WHITESPACE, " ")?.trim(),
            children = childElements(li, "ol").firstOrNull()?.let { navItems(it, base) } ?: emptyList()
        )
    }

    /** The navPoints of an EPUB 2 NCX. */
    private fun ncxToc(item: Element, base: String, container: Container): List<Link>? {
        val path = resolve(base, item.getAttribute("href")).substring(1)
        val doc = container.data(path)?.let { tryParseXml(it) } ?: return null
        val navMap = doc.descendants("navMap").firstOrNull() ?: return null
        return navPoints(navMap, directoryOf(path))
    }

    private fun navPoints(parent: Element, base: String): List<Link> = childElements(parent, "navPoint").map { point ->
        val src = childElements(point, "content").firstOrNull()?.getAttribute("src")?.takeIf { it.isNotEmpty() }
        val label = childElements(point, "navLabel").firstOrNull()?.let { childElements(it, "text").firstOrNull() }
        Link(
            href = src?.let { resolve(base, it) },
            title = label?.textContent?.replace(WHITESPACE, " ")?.trim(),
            children = navPoints(point, base)
        )
    }

    private fun tryParseXml(bytes: ByteArray): Document? = try {
        parseXml(bytes)
    } catch (e: Exception) {
        null
    }

    private fun parseXml(bytes: ByteArray): Document {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        try {
            // XHTML documents name a DTD; it is not fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        } catch (e: Exception) {
            // A parser without this feature does not fetch DTDs either.
        }
        return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
    }

    private fun Document.descendants(localName: String): List<Element> {
        val nodes = getElementsByTagNameNS("*", localName)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun childElements(parent: Element, localName: String): List<Element> {
        val nodes = parent.childNodes
        return (0 until nodes.length).map { nodes.item(it) }
            .filter { it.nodeType == Node.ELEMENT_NODE && (it.localName ?: it.nodeName) == localName }
            .map { it as Element }
    }

    private fun directoryOf(path: String): String = path.substringBeforeLast('/', "")

    /**
     * The zip path of [href] (URL-encoded, relative to [base]) with a leading "/", "." and ".."
     * resolved and any "#fragment" kept.
     */
    private fun resolve(base: String, href: String): String {
        val path = href.substringBefore('#')
        val fragment = href.substringAfter('#', "")
        val segments = ArrayList<String>()
        val joined = if (path.startsWith("/")) path else "$base/$path"
        for (segment in URLDecoder.decode(joined.replace("+", "%2B"), "UTF-8").split('/')) {
            when (segment) {
                "", "." -> {}
                ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.size - 1)
                else -> segments.add(segment)
            }
        }
        val resolved = segments.joinToString("/", prefix = "/")
        return if (fragment.isEmpty()) resolved else "$resolved#$fragment"
    }

    private companion object {
        const val OPS_NS = "http://www.idpf.org/2007/ops"
        val WHITESPACE = Regex("\\s+")
    }
}
