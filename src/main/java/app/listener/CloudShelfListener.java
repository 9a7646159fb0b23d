package app.listener;

import android.view.MenuItem;
import android.view.View;

import com.beldedex.neatreader.model.CloudBook;

import java.util.List;

/**
 * One callback surface for the cloud shelf, covering paging, loading, selection, sorting, tags,
 * uploads and per-book actions.
 */
public interface CloudShelfListener {

    void onPageChanged(int curPageIndex);

    void onBooksLoaded(List books);

    void onSizeChanged(int size);

    void onEmptyStateShown();

    void onItemMenuClick(View v, int position);

    boolean onUploadStarted(String cloudId, String filePath, boolean launchFilePicker, int position);

    void onDownloadProgress(String cloudId, long written);

    /**
     * This is queried rather than notified, so implementers report the current selection state.
     */
    boolean isSelectionMode();
    void onCancel();
    void onDismiss();
    void onRefresh();

    void onPopMenuItemClick(MenuItem menuItem);
    boolean onItemChecked(Object item, int position);
    void onSortChanged(int sortOrder);
    void onShelfTabSelected(int tabIndex);

    /**
     * Returns a boolean, unlike the group change callback below.
     */
    boolean onTagChanged(String tagName, Object item);
    void onGroupItemChanged(Object item, int count, int type);

    void onCloudBookAction(CloudBook item, int action);
}
