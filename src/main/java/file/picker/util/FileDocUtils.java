/*
 * Turns java.io.File entries into FileDoc snapshots and lists a directory's entries sorted with
 * directories first. It can drop files by a size threshold and format byte counts for display.
 * listBySize reads the directory through listFiles2, converts each entry with toFileDoc, and then
 * filters the sorted list in place.
 */
package file.picker.util;

import com.leon.lfilepickerlibrary.ui.FileDoc;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FileDocUtils {

    public static FileDoc toFileDoc(File file) {
        // Values are read once here, so later changes on disk are not reflected in the FileDoc.
        return new FileDoc.Builder()
                .name(file.getName())
                .path(file.getAbsolutePath())
                .size(file.length())
                .isFile(file.isFile())
                .isDirectory(file.isDirectory())
                .modifiedTime(formatModified(file))
                .exists(file.exists())
                .build();
    }

    /**
     * The timestamp uses the default time zone and locale, in the form year-month-day
     * hour:minute:second.
     */
    private static String formatModified(File file) {
        Calendar calendar = Calendar.getInstance();
        long modified = file.lastModified();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        calendar.setTimeInMillis(modified);
        return format.format(calendar.getTime());
    }

    /**
     * The result is -1 for null, missing or non-file entries, so directories never report a size.
     */
    public static long getFileSize(FileDoc f) {
        if (!isValidFile(f)) {
            return -1;
        }
        return f.getSize();
    }

    /**
     * With isLessSize true, files smaller than maxFileSize are removed. For example, with a
     * maximum of 1024, a 500-byte file is dropped and a 1024-byte file kept. With false, larger
     * files are removed instead, and directories are kept in both cases.
     */
    public static List<FileDoc> listBySize(String dirSelected, FileFilter filter, boolean isLessSize, long maxFileSize) {
        List<FileDoc> docs = listFiles2(dirSelected, filter);
        Iterator<FileDoc> iterator = docs.iterator();
        while (iterator.hasNext()) {
            FileDoc item = iterator.next();
            //文件夹跳过
            if (item.isFile()) {
                long actualSize = FileDocUtils.getFileSize(item);
                if (isLessSize) {
                    if (actualSize < maxFileSize) {
                        // Removing through the iterator avoids ConcurrentModificationException
                        // while walking the list.
                        iterator.remove();
                    }
                } else {
                    if (actualSize > maxFileSize) {
                        iterator.remove();
                    }
                }
            }
        }
        return docs;
    }

    private static List<FileDoc> listFiles2(String dirPath, FileFilter fileFilter) {
        File[] files = new File(dirPath).listFiles(fileFilter);

        List<FileDoc> fileList = new ArrayList<>();

        // listFiles returns null for a path that is not a readable directory, which becomes an
        // empty list.
        if (files == null) {
            return new ArrayList<>();
        }

        for (File file : files) {
            fileList.add(toFileDoc(file));
        }

        Collections.sort(fileList, new FileDocComparator());

        return fileList;
    }

    public static String formatSize(long dataSize) {
        // Zero and negative sizes, such as the -1 from getFileSize, print as "0" with no unit.
        if (dataSize <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // This is the base-1024 exponent, rounded down. For 1536 bytes, log10 1536 / log10 1024 is
        // about 1.06, giving 1 and the unit KB. 1536 / 1024 = 1.5, which the "#" pattern rounds
        // half-even to "2 KB".
        int digitGroups = (int) (Math.log10(dataSize) / Math.log10(1024));
        return new DecimalFormat("#").format(dataSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static boolean isValidFile(FileDoc file) {
        return (file != null && file.exists() && file.isFile());
    }

}
