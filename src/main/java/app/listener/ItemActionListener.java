/*
 * Callback for an action on an item view, passed together with its presenter object.
 */
package app.listener;

import android.view.View;

public interface ItemActionListener {

    void onItemAction(View v, int action, Object presenter);
}
