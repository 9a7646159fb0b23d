/*
 * Callback for a touch on an item view at a given list position.
 */
package app.listener;

import android.view.View;

public interface ItemTouchListener {
    void onItemTouch(View v, int pos);
}
