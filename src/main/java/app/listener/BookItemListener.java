/*
 * Callbacks a book list sends to its host: item selection, clicks and long clicks on load-task
 * entries, and edited book details.
 */
package app.listener;

import android.view.View;

import com.beldedex.neatreader.model.BookLoadTask;

public interface BookItemListener {

    void onItemSelected(View v, int position);

    boolean onBookLoadItemLongClick(View v, int position, Object presenter, int action, BookLoadTask task);

    boolean onBookLoadItemClick(View v, int position, Object presenter, int action, BookLoadTask task);

    void onBookDetailsEdited(View v, int position, String bookGuid, String coverPath, boolean synced, int fileType);
}
