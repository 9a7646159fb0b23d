package file.picker.util;

import com.leon.lfilepickerlibrary.ui.FileDoc;

import java.util.Comparator;

public class FileDocComparator implements Comparator {

    public int compareDocs(FileDoc file1, FileDoc file2) {
        // The same reference compares equal without calling any accessor.
        if (file1 == file2) {
            return 0;
        }

        // Directories go first
        if (file1.d() && file2.f()) {
            return -1;
        }

        if (file1.f() && file2.d()) {
            return 1;
        }

        // Entries of the same kind are ordered by a(), ignoring case.
        return file1.a().compareToIgnoreCase(file2.a());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: elements that are not FileDoc throw ClassCastException here.
        return compareDocs((FileDoc) o1, (FileDoc) o2);
    }

}
