package app.listener;

import android.view.MenuItem;
import android.view.View;

import com.beldedex.neatreader.model.CloudBook;

import java.util.List;

/**
 * What the shelf, on-read and cloud tabs ask of their host activity (MainActivity): opening,
 * downloading, uploading and deleting books, refreshing the lists, adding books and switching tabs.
 */
public interface CloudShelfListener {

    /**
     * The manage-category link (position = selected category), the logged-out pages' confirm
     * button, or a close button (-1) that goes back to the shelf.
     */
    void onPageChanged(View v, int position);

    void onBooksLoaded(List books);

    /**
     * Opens a local book in the reader. Returns false when the book file could not be parsed, so
     * the caller can offer to remove it.
     */
    boolean onUploadStarted(String bookGuid, String coverPath, boolean synced, int format);

    /** Uploads the category JSON with its update time. */
    void onSyncProgress(String categoriesJson, long updateTime);

    /**
     * Reports whether the call runs on the main looper (not a selection state).
     */
    boolean isSelectionMode();

    /** Pull to refresh: reloads categories and cloud books. */
    void onCancel();

    /** Opens the online transfer screen. */
    void onDismiss();

    /** Opens the file picker to import local books. */
    void onAddBookRequested();

    /** Opens the Wi-Fi transfer screen. */
    void onWifiTransferRequested();

    /** Reloads the shelf and cloud lists after a transfer. */
    void onFileDownloaded();

    void onPopMenuItemClick(MenuItem menuItem);

    /** Starts a download of the item; false when it cannot start yet. */
    boolean onItemChecked(Object item, int position);

    /** Refreshes the on-read and shelf tabs with a request code. */
    void refreshBookShelf(int requestCode);

    void bookDataSourceRefreshed(int requestCode);

    void selectTab(int position);

    void startAccountActivity(int type);

    /** Starts an upload of the shelf book; false when it cannot start yet. */
    boolean onTagChanged(String bookGuid, Object item);

    /** Deletes a book: 4 and 6 a shelf book, 5 the local copy of a cloud book. */
    void onGroupItemChanged(Object item, int actionCode, int position);

    /** Removes a book from the cloud. */
    void onCloudBookAction(CloudBook item, int position);

    /** The fragments' name for onPageChanged(View, int). */
    default void onItemMenuClick(View v, int position) {
        onPageChanged(v, position);
    }

    /** The on-read tab's name for selectTab. */
    default void switchTab(int position) {
        selectTab(position);
    }

    /** The cloud tab's name for bookDataSourceRefreshed. */
    default void onSortChanged(int requestCode) {
        bookDataSourceRefreshed(requestCode);
    }

    /** The cloud tab's name for onSyncProgress(String, long). */
    default void onDownloadProgress(String categoriesJson, long updateTime) {
        onSyncProgress(categoriesJson, updateTime);
    }
}
