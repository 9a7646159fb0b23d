/*
 * Callback for a click on a note item, passing the action code and note message.
 */
package app.listener;

import android.view.View;

import com.beldedex.neatreader.model.NoteMessage;

public interface NoteItemListener {
    void onNoteItemClick(View v, int action, NoteMessage msg);
}
