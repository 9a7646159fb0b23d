/*
 * A FileFilter that accepts every directory and any file whose name ends with one of the given
 * extensions.
 */
package app.filter;

import java.io.File;
import java.io.FileFilter;

public class ExtensionFileFilter  implements FileFilter {


    private final String[] extensions;

    public ExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {

        boolean dir = file.isDirectory();
        if (dir) {
            return true;
        }

        // A null or empty extension list accepts all files.
        if (extensions != null && extensions.length > 0) {
            for (int i = 0; i < extensions.length; i++) {
                // Only all-lower or all-upper suffixes match: for ".epub", book.epub and BOOK.EPUB
                // pass, but Book.Epub does not.
                if (file.getName().endsWith(extensions[i].toLowerCase()) ||
                        file.getName().endsWith(extensions[i].toUpperCase())) {
                    return true;
                }
            }
            return false; // the file has an extension that does not match the filter so return false
        } else {
            return true;
        }

    }
}
