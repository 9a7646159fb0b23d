/*
 * Binds a view tree holding two text views, tb_note_no and tb_note_yes, to the noText and yesText
 * fields. There is no inflate method, so bind takes a root the caller already has and throws
 * naming the first id not found.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class NoteChoiceBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView noText;

  @NonNull
  public final TextView yesText;

  private NoteChoiceBinding(@NonNull View rootView, @NonNull TextView noText,
      @NonNull TextView yesText) {
    this.rootView = rootView;
    this.noText = noText;
    this.yesText = yesText;
  }

  @NonNull
  public static NoteChoiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tb_note_no;
      TextView noText = ViewBindings.findChildViewById(rootView, id);
      if (noText == null) {
        break missingId;
      }

      // This is checked after tb_note_no, so the message names tb_note_yes only when the first
      // lookup succeeded.
      id = R.id.tb_note_yes;
      TextView yesText = ViewBindings.findChildViewById(rootView, id);
      if (yesText == null) {
        break missingId;
      }

      return new NoteChoiceBinding((View) rootView, noText, yesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
