/*
 * Binds the dialog_category_edit layout, a LinearLayout, to ten views: a category edit field, an
 * edit button, a title, a RadioGroup and six MyRadioButton color choices (blue, gray, green,
 * orange, purple, red). inflate creates the tree and passes its root to bind, which finds all ten
 * views by id and throws on the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.MyRadioButton;

public final class CategoryEditDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This group is bound separately from the six color buttons. bind only checks that each id
   * exists, not that the buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup colorGroup;

  @NonNull
  public final Button editButton;

  @NonNull
  public final EditText categoryEditText;

  /**
   * The six color fields share the MyRadioButton type, so each id must resolve to that class or a
   * subclass, or bind throws ClassCastException at the lookup.
   */
  @NonNull
  public final MyRadioButton blueButton;

  @NonNull
  public final MyRadioButton grayButton;

  @NonNull
  public final MyRadioButton greenButton;

  @NonNull
  public final MyRadioButton orangeButton;

  @NonNull
  public final MyRadioButton purpleButton;

  @NonNull
  public final MyRadioButton redButton;

  @NonNull
  public final TextView titleText;

  private CategoryEditDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup colorGroup, @NonNull Button editButton,
      @NonNull EditText categoryEditText, @NonNull MyRadioButton blueButton,
      @NonNull MyRadioButton grayButton, @NonNull MyRadioButton greenButton,
      @NonNull MyRadioButton orangeButton, @NonNull MyRadioButton purpleButton,
      @NonNull MyRadioButton redButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.colorGroup = colorGroup;
    this.editButton = editButton;
    this.categoryEditText = categoryEditText;
    this.blueButton = blueButton;
    this.grayButton = grayButton;
    this.greenButton = greenButton;
    this.orangeButton = orangeButton;
    this.purpleButton = purpleButton;
    this.redButton = redButton;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if non-null, only supplies layout parameters here. Attaching happens below and then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_category_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryEditDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is stored before every lookup, so a break leaves the failing view's id in id. The
      // order runs color_group, edt_btn, edt_cat_edt, the six color buttons, then the title.
      id = R.id.color_group;
      RadioGroup colorGroup = ViewBindings.findChildViewById(rootView, id);
      if (colorGroup == null) {
        break missingId;
      }

      id = R.id.edt_btn;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edt_cat_edt;
      EditText categoryEditText = ViewBindings.findChildViewById(rootView, id);
      if (categoryEditText == null) {
        break missingId;
      }

      id = R.id.rbtn_blue;
      MyRadioButton blueButton = ViewBindings.findChildViewById(rootView, id);
      if (blueButton == null) {
        break missingId;
      }

      id = R.id.rbtn_gray;
      MyRadioButton grayButton = ViewBindings.findChildViewById(rootView, id);
      if (grayButton == null) {
        break missingId;
      }

      id = R.id.rbtn_green;
      MyRadioButton greenButton = ViewBindings.findChildViewById(rootView, id);
      if (greenButton == null) {
        break missingId;
      }

      id = R.id.rbtn_orange;
      MyRadioButton orangeButton = ViewBindings.findChildViewById(rootView, id);
      if (orangeButton == null) {
        break missingId;
      }

      id = R.id.rbtn_purple;
      MyRadioButton purpleButton = ViewBindings.findChildViewById(rootView, id);
      if (purpleButton == null) {
        break missingId;
      }

      id = R.id.rbtn_red;
      MyRadioButton redButton = ViewBindings.findChildViewById(rootView, id);
      if (redButton == null) {
        break missingId;
      }

      // The title is checked last, so a layout lacking both the title and rbtn_red reports
      // rbtn_red.
      id = R.id.tv_edit_category_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This is reached only when all ten lookups returned non-null views. The cast fails with
      // ClassCastException if the root is not a LinearLayout.
      return new CategoryEditDialogBinding((LinearLayout) rootView, colorGroup, editButton,
          categoryEditText, blueButton, grayButton, greenButton, orangeButton, purpleButton,
          redButton, titleText);
    }
    // getResourceName yields a package:id/entry name, e.g. one ending in id/edt_cat_edt when the
    // text field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
