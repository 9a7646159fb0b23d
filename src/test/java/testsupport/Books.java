/*
 * Builds a small EPUB 3 zip on disk for tests. writeEpub creates the file's folders and writes the
 * uncompressed mimetype entry first. Through put it then adds the container, the package document,
 * the nav and the single chapter as UTF-8 text, and adds the cover PNG last when one is given. The
 * title appears in the identifier, in the title elements and in the chapter text.
 */
package testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Books for tests, written as a reader would get them. */
public final class Books {

    private Books() {
    }

    /** Writes a minimal EPUB 3 (one chapter, with a nav) titled {@code title} to {@code file}. */
    public static File writeEpub(File file, String title) throws IOException {
        return writeEpub(file, title, null);
    }

    /** The same, with a cover image (PNG bytes) when {@code coverPng} is not null. */
    public static File writeEpub(File file, String title, byte[] coverPng) throws IOException {
        // getParentFile is null for a bare name without a folder, so file must have a parent path.
        file.getParentFile().mkdirs();
        // The zip gets its central directory only when this block closes the stream, so the file
        // is complete once the method returns.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first and is stored uncompressed.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            // A STORED entry must carry its size and CRC-32 before putNextEntry, otherwise
            // ZipOutputStream throws a ZipException; deflated entries get theirs computed while
            // they are written.
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            // put's putNextEntry first closes the mimetype entry that is still open, so that entry
            // needs no closeEntry of its own.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The cover item, with the cover-image property, is listed only when coverPng is
            // given, so the manifest and the entry written at the end agree; the spine holds just
            // the chapter.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:identifier id=\"id\">urn:test:" + title + "</dc:identifier>"
                    + "<dc:title>" + title + "</dc:title><dc:language>en</dc:language></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + (coverPng == null ? "" : "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>")
                    + "</manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                    + "<head><title>" + title + "</title></head><body><nav epub:type=\"toc\"><ol>"
                    + "<li><a href=\"chapter1.xhtml\">Chapter 1</a></li></ol></nav></body></html>");
            put(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter 1</title></head>"
                    + "<body><h1>Chapter 1</h1><p>The first page of " + title + ".</p></body></html>");
            if (coverPng != null) {
                zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
                zip.write(coverPng);
                zip.closeEntry();
            }
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
