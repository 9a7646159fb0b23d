/*
 * Callback reporting a scroll-state change on an item view at a position.
 */
package app.listener;

import android.view.View;

public interface ItemScrollListener {
    void onItemScrolled(View v, int scrollState, int pos);
}
