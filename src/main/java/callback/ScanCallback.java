package callback;

import java.util.List;
import java.util.Map;

/**
 * Results of the file loaders (app.loader), delivered on the main thread. Each listener overrides
 * the calls it needs; taskId names the folder the task worked on.
 */
public interface ScanCallback {

    default void onStart(Map taskArgs) {
    }

    default void onCancelled(String taskId, Map taskArgs) {
    }

    /** One folder's listing (BookListLoadTask). */
    default void onFilesLoaded(String taskId, List files) {
    }

    default void onFilesFound(String taskId, List files) {
    }

    /** The whole scan result by type (FileScanTask). */
    default void onScanFinished(String taskId, Map results) {
    }

    /** The results so far by type, after each folder scanned. */
    default void onScanProgress(Map results) {
    }
}
