/*
 * Callback for a tap on an item view at a given position.
 */
package app.listener;

import android.view.View;

public interface ItemTapListener {

     void onItemTap(View v, int pos);
}
