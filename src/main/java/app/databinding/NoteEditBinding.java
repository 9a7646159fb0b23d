/*
 * Binds the fragment_note_edit layout: a color picker, an edit field, a content container, a
 * scroll view and a text view, plus the root under two names. inflate creates the tree unattached,
 * adds it to the parent on request and then calls bind. bind finds each child by id and throws a
 * NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ColorPickerRadioButton;
import com.beldedex.neatreader.r2.view.TextViewDrawable;

public final class NoteEditBinding {
  private final LinearLayout rootView;

  public final ColorPickerRadioButton cpNote;

  public final EditText edtNotes;

  public final LinearLayout rootAlias;

  /**
   * Holds the child with id ll_content_container.
   */
  public final LinearLayout envShadowView;

  public final ScrollView svNote;

  public final TextViewDrawable tvNoteContent;

  private NoteEditBinding(LinearLayout rootView,
      ColorPickerRadioButton cpNote, EditText edtNotes,
      LinearLayout rootAlias, LinearLayout envShadowView,
      ScrollView svNote, TextViewDrawable tvNoteContent) {
    this.rootView = rootView;
    this.cpNote = cpNote;
    this.edtNotes = edtNotes;
    this.rootAlias = rootAlias;
    this.envShadowView = envShadowView;
    this.svNote = svNote;
    this.tvNoteContent = tvNoteContent;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NoteEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_note_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NoteEditBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cp_note;
      ColorPickerRadioButton cpNote = ViewBindings.findChildViewById(rootView, id);
      if (cpNote == null) {
        break missingId;
      }

      id = R.id.edt_notes;
      EditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      // This cast sits between lookups. With a root of another class, a ClassCastException follows
      // only once cp_note and edt_notes have been found; if either is missing, the
      // NullPointerException comes first.
      LinearLayout rootAlias = (LinearLayout) rootView;

      id = R.id.ll_content_container;
      LinearLayout envShadowView = ViewBindings.findChildViewById(rootView, id);
      if (envShadowView == null) {
        break missingId;
      }

      id = R.id.sv_note;
      ScrollView svNote = ViewBindings.findChildViewById(rootView, id);
      if (svNote == null) {
        break missingId;
      }

      id = R.id.tv_note_content;
      TextViewDrawable tvNoteContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoteContent == null) {
        break missingId;
      }

      // rootView fills both the root slot and the rootAlias slot, so getRoot() and rootAlias are
      // the same view.
      return new NoteEditBinding((LinearLayout) rootView, cpNote, edtNotes, rootAlias,
          envShadowView, svNote, tvNoteContent);
    }
    // id holds the last lookup tried, for example sv_note when the three lookups before it
    // succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
