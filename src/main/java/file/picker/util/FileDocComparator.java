/*
 * Orders FileDoc entries with directories before files, then by name ignoring case. As a raw
 * Comparator, compare casts both arguments, so passing any other type throws ClassCastException.
 */
package file.picker.util;

import com.leon.lfilepickerlibrary.ui.FileDoc;

import java.util.Comparator;

public class FileDocComparator implements Comparator {

    public int compareDocs(FileDoc file1, FileDoc file2) {
        // Identical references short-circuit to equal without touching either object.
        if (file1 == file2) {
            return 0;
        }

        // Directories go first
        if (file1.isDirectory() && file2.isFile()) {
            return -1;
        }

        if (file1.isFile() && file2.isDirectory()) {
            return 1;
        }

        // Entries of the same kind fall through to this comparison; for example, "b.txt" against
        // "A.txt" gives a positive result.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDocs((FileDoc) o1, (FileDoc) o2);
    }

}
