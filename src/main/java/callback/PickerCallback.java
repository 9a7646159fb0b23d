package callback;

import java.util.List;

/**
 * Implemented by the activity hosting the file picker pages, which report to it.
 */
public interface PickerCallback {

    /** The user confirmed these file paths; path is the folder shown, or "" on a scan page. */
    void onConfirm(List paths, String path);

    /** The user left the picker without choosing. */
    void onBack();

    /** Shows page 1 (browse folders) or page 2 (scan the storage). */
    void switchPage(int page);
}
