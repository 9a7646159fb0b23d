/*
 * Walks a directory tree off the main thread and sorts files into six lists by the ending of their
 * names. doInBackground runs scanDirectory, which publishes a fresh map from format key to
 * ScanResult after each readable directory. onProgressUpdate forwards each published map to the
 * callback's onScanProgress on the main thread. onPostExecute hands the final map and the root
 * path to onScanFinished. Cancelling clears the callback, so progress still queued afterwards is
 * dropped.
 */
package app.loader;

import android.os.AsyncTask;

import com.leon.lfilepickerlibrary.ui.FileDoc;

import callback.ScanCallback;
import file.picker.util.FileDocUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FileScanTask extends AsyncTask<Void, Map<String, ScanResult>, Map<String, ScanResult>> {

    /**
     * Any entry whose absolute path contains this text is skipped; a skipped folder is never
     * queued, so nothing beneath it is scanned either.
     */
    private static final String NR_LIB_PATH = "Android/data";
    private final String rootPath;
    /**
     * The ending at index 0 fills the epub list, then 1 txt, 2 pdf, 3 mobi, 4 azw and 5 azw3; at
     * least six entries are needed, or a file that matches none of the earlier endings throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] extensions;
    /**
     * Not final because onCancelled sets it to null.
     */
    private ScanCallback callback;

    public FileScanTask(String rootPath, String[] extensions, ScanCallback callback) {
        this.rootPath = rootPath;
        this.extensions = extensions;
        this.callback = callback;
    }

    /**
     * The map values are rebuilt after every directory, so the final ScanResults hold all matching
     * files found and a count of every entry listed, folders and skipped paths included.
     */
    private Map<String, ScanResult> scanDirectory(String rootPath) {
        Map<String, ScanResult> map = new HashMap<>(extensions.length);
        final ArrayList<FileDoc> e = new ArrayList<>();
        final ArrayList<FileDoc> t = new ArrayList<>();
        final ArrayList<FileDoc> p = new ArrayList<>();
        final ArrayList<FileDoc> m = new ArrayList<>();
        final ArrayList<FileDoc> a = new ArrayList<>();
        final ArrayList<FileDoc> b = new ArrayList<>();

        FileDoc doc;
        int count = 0;
        File root = new File(rootPath);
        // The root itself is the first directory walked, so books directly inside it are found
        // too. A missing or unreadable root lists nothing, and the empty map is returned.
        final File[] sdFiles = {root};

        if (sdFiles != null) {
            final LinkedList<File> directories = new LinkedList<>();
            for (File f : sdFiles) {
                if (f.isDirectory()) {
                    directories.add(f);
                } else {
                    // A root that is a plain file is only printed to standard output; nothing is
                    // queued, so the map stays empty.
                    System.out.println(f.getAbsolutePath());
                }
            }
            File tmp_dir;

            // Breadth-first walk; the running file count and partial results are published per directory
            while (!directories.isEmpty()) {
                tmp_dir = directories.removeFirst();
                if (tmp_dir.isDirectory()) {
                    File[] files2 = tmp_dir.listFiles();
                    // listFiles returns null on an I/O error or denied access; such a folder is
                    // skipped without adding to the count or publishing.
                    if (files2 == null) {
                        continue;
                    }
                    for (File file2 : files2) {
                        if (file2.getAbsolutePath().contains(NR_LIB_PATH)) {
                            continue;
                        }
                        if (file2.isDirectory()) {
                            directories.add(file2);
                        } else {
                            // Every non-directory entry is converted to a FileDoc, even one whose
                            // name matches no ending and is then dropped.
                            doc = FileDocUtils.toFileDoc(new File(file2.getAbsolutePath()));
                            // The first matching ending wins, so a name that fits two endings goes
                            // to the list with the lower index.
                            if (file2.getName().endsWith(extensions[0])) {
                                e.add(doc);
                            } else if (file2.getName().endsWith(extensions[1])) {
                                t.add(doc);
                            } else if (file2.getName().endsWith(extensions[2])) {
                                p.add(doc);
                            } else if (file2.getName().endsWith(extensions[3])) {
                                m.add(doc);
                            } else if (file2.getName().endsWith(extensions[4])) {
                                a.add(doc);
                            } else if (file2.getName().endsWith(extensions[5])) {
                                b.add(doc);
                            }
                        }
                    }
                    // Counts all entries listed here, not only books; for example, a folder
                    // holding 3 books, 2 other files and 1 subfolder adds 6.
                    count += files2.length;
                    // Every publish passes its own copy of the map and lists gathered so far.
                    map.put("epub", new ScanResult(new ArrayList<>(e), count));
                    map.put("txt", new ScanResult(new ArrayList<>(t), count));
                    map.put("pdf", new ScanResult(new ArrayList<>(p), count));
                    map.put("mobi", new ScanResult(new ArrayList<>(m), count));
                    map.put("azw", new ScanResult(new ArrayList<>(a), count));
                    map.put("azw3", new ScanResult(new ArrayList<>(b), count));
                    // Called once per readable directory, so a large tree sends many updates to
                    // the main thread.
                    publishProgress(new HashMap<>(map));
                } else {
                    System.out.println(tmp_dir);
                }
            }
        }
        // Returns the working map itself rather than a copy; it holds the same lists as the last
        // publish.
        return map;
    }

    protected Map<String, ScanResult> scanInBackground(Void... params) {
        return scanDirectory(rootPath);
    }

    /**
     * Reached only through onPostExecute, which AsyncTask skips for a cancelled task.
     */
    protected void notifyScanFinished(Map<String, ScanResult> result) {
        if (callback != null) {
            callback.onScanFinished(rootPath, result);
        }
    }

    /**
     * Forwards the first published partial result to the callback.
     */
    @SafeVarargs
    protected final void onScanProgress(Map<String, ScanResult>... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            callback.onScanProgress(values[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Map<String, ScanResult> doInBackground(Void... params) {
        return scanInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Map<String, ScanResult>... values) {
        onScanProgress(values);
    }

    @Override
    protected void onCancelled() {
        // With the callback cleared, onScanProgress ignores any progress updates still queued
        // after cancellation.
        callback = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Map<String, ScanResult> result) {
        notifyScanFinished(result);
    }
}
