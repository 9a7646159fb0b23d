/*
 * Gives typed access to every required view of the activity_book_reader layout: a loading view,
 * top and bottom button rows with a seek bar, an indicator row, four radio buttons in a group,
 * frame containers, plain marker views and a view stub. inflate builds the tree unattached, adds
 * it to a parent only when asked, then calls bind. bind resolves twenty-four children by id in a
 * fixed order and takes the root itself for readerRoot. It then either builds the binding or
 * throws a NullPointerException naming the first missing child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.BookLoadingView;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

public final class ReaderActivityBinding {
  private final RelativeLayout rootView;

  /**
   * Resolved first, so its id is the one reported whenever it is missing, whatever other views are
   * also absent.
   */
  public final BookLoadingView blvReader;

  public final ImageButton contentBotNext;

  public final ImageButton contentBotPrevious;

  public final ImageButton contentTopBookmark;

  public final ImageButton contentTopLeftArrow;

  public final ImageButton contentTopPdfShare;

  public final ImageButton contentTopSearch;

  public final FrameLayout frameContainer;

  public final FrameLayout frameReaderContainer;

  public final ImageButton ibtnIndicatorAction;

  public final LinearLayout llIndicator;

  public final LinearLayout llLayerBot;

  public final LinearLayout llLayerTop;

  public final ResizeableRadioButton rbtnBookmark;

  public final ResizeableRadioButton rbtnMenu;

  public final ResizeableRadioButton rbtnNote;

  public final ResizeableRadioButton rbtnSetting;

  public final RadioGroup rdGroupReadAction;

  /**
   * Not a child lookup: bind sets it to the root view itself, so it equals getRoot().
   */
  public final RelativeLayout readerRoot;

  public final SeekBar sbContentBot;

  public final TextView tvIndicatorPgs;

  public final TextView tvIndicatorTitle;

  /**
   * Typed as plain View, so any view class with id v_selection_update binds.
   */
  public final View vSelectionUpdate;

  public final View viewLayerMid;

  /**
   * Held as the ViewStub itself. Once a ViewStub inflates, it removes itself from its parent, so
   * this field then refers to a view that is no longer in the tree.
   */
  public final ViewStub vsBkmkContainer;

  /**
   * Takes twenty-six parameters in the order bind passes them. Six are ImageButtons and four are
   * ResizeableRadioButtons, so swapping two of the same type still compiles but binds the wrong
   * views.
   */
  private ReaderActivityBinding(RelativeLayout rootView,
      BookLoadingView blvReader, ImageButton contentBotNext,
      ImageButton contentBotPrevious, ImageButton contentTopBookmark,
      ImageButton contentTopLeftArrow, ImageButton contentTopPdfShare,
      ImageButton contentTopSearch, FrameLayout frameContainer,
      FrameLayout frameReaderContainer, ImageButton ibtnIndicatorAction,
      LinearLayout llIndicator, LinearLayout llLayerBot,
      LinearLayout llLayerTop, ResizeableRadioButton rbtnBookmark,
      ResizeableRadioButton rbtnMenu, ResizeableRadioButton rbtnNote,
      ResizeableRadioButton rbtnSetting, RadioGroup rdGroupReadAction,
      RelativeLayout readerRoot, SeekBar sbContentBot,
      TextView tvIndicatorPgs, TextView tvIndicatorTitle,
      View vSelectionUpdate, View viewLayerMid,
      ViewStub vsBkmkContainer) {
    this.rootView = rootView;
    this.blvReader = blvReader;
    this.contentBotNext = contentBotNext;
    this.contentBotPrevious = contentBotPrevious;
    this.contentTopBookmark = contentTopBookmark;
    this.contentTopLeftArrow = contentTopLeftArrow;
    this.contentTopPdfShare = contentTopPdfShare;
    this.contentTopSearch = contentTopSearch;
    this.frameContainer = frameContainer;
    this.frameReaderContainer = frameReaderContainer;
    this.ibtnIndicatorAction = ibtnIndicatorAction;
    this.llIndicator = llIndicator;
    this.llLayerBot = llLayerBot;
    this.llLayerTop = llLayerTop;
    this.rbtnBookmark = rbtnBookmark;
    this.rbtnMenu = rbtnMenu;
    this.rbtnNote = rbtnNote;
    this.rbtnSetting = rbtnSetting;
    this.rdGroupReadAction = rdGroupReadAction;
    this.readerRoot = readerRoot;
    this.sbContentBot = sbContentBot;
    this.tvIndicatorPgs = tvIndicatorPgs;
    this.tvIndicatorTitle = tvIndicatorTitle;
    this.vSelectionUpdate = vSelectionUpdate;
    this.viewLayerMid = viewLayerMid;
    this.vsBkmkContainer = vsBkmkContainer;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout parameters from, so the
   * root's layout attributes are not applied at this point.
   */
  public static ReaderActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ReaderActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root that bind casts; true
    // would return the parent instead.
    View root = inflater.inflate(R.layout.activity_book_reader, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReaderActivityBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // id is reassigned before every lookup; on a break it still names the view that failed.
      id = R.id.blv_reader;
      BookLoadingView blvReader = ViewBindings.findChildViewById(rootView, id);
      if (blvReader == null) {
        break missingId;
      }

      // Worked case: if blv_reader is found and content_bot_next is not, the break leaves id as
      // R.id.content_bot_next, and the message ends with id/content_bot_next.
      id = R.id.content_bot_next;
      ImageButton contentBotNext = ViewBindings.findChildViewById(rootView, id);
      if (contentBotNext == null) {
        break missingId;
      }

      id = R.id.content_bot_previous;
      ImageButton contentBotPrevious = ViewBindings.findChildViewById(rootView, id);
      if (contentBotPrevious == null) {
        break missingId;
      }

      id = R.id.content_top_bookmark;
      ImageButton contentTopBookmark = ViewBindings.findChildViewById(rootView, id);
      if (contentTopBookmark == null) {
        break missingId;
      }

      id = R.id.content_top_left_arrow;
      ImageButton contentTopLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (contentTopLeftArrow == null) {
        break missingId;
      }

      id = R.id.content_top_pdf_share;
      ImageButton contentTopPdfShare = ViewBindings.findChildViewById(rootView, id);
      if (contentTopPdfShare == null) {
        break missingId;
      }

      id = R.id.content_top_search;
      ImageButton contentTopSearch = ViewBindings.findChildViewById(rootView, id);
      if (contentTopSearch == null) {
        break missingId;
      }

      // Two FrameLayout lookups in a row; mixing them up would compile silently because both share
      // one type.
      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.frame_reader_container;
      FrameLayout frameReaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameReaderContainer == null) {
        break missingId;
      }

      id = R.id.ibtn_indicator_action;
      ImageButton ibtnIndicatorAction = ViewBindings.findChildViewById(rootView, id);
      if (ibtnIndicatorAction == null) {
        break missingId;
      }

      id = R.id.ll_indicator;
      LinearLayout llIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llIndicator == null) {
        break missingId;
      }

      id = R.id.ll_layer_bot;
      LinearLayout llLayerBot = ViewBindings.findChildViewById(rootView, id);
      if (llLayerBot == null) {
        break missingId;
      }

      id = R.id.ll_layer_top;
      LinearLayout llLayerTop = ViewBindings.findChildViewById(rootView, id);
      if (llLayerTop == null) {
        break missingId;
      }

      // The four radio buttons are looked up before their group rd_group_read_action, so a missing
      // button is reported ahead of a missing group.
      id = R.id.rbtn_bookmark;
      ResizeableRadioButton rbtnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (rbtnBookmark == null) {
        break missingId;
      }

      id = R.id.rbtn_menu;
      ResizeableRadioButton rbtnMenu = ViewBindings.findChildViewById(rootView, id);
      if (rbtnMenu == null) {
        break missingId;
      }

      id = R.id.rbtn_note;
      ResizeableRadioButton rbtnNote = ViewBindings.findChildViewById(rootView, id);
      if (rbtnNote == null) {
        break missingId;
      }

      id = R.id.rbtn_setting;
      ResizeableRadioButton rbtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (rbtnSetting == null) {
        break missingId;
      }

      id = R.id.rd_group_read_action;
      RadioGroup rdGroupReadAction = ViewBindings.findChildViewById(rootView, id);
      if (rdGroupReadAction == null) {
        break missingId;
      }

      // This cast sits in the middle of the lookups. A root of another class throws
      // ClassCastException only after the eighteen lookups above succeed, and before the six below
      // run.
      RelativeLayout readerRoot = (RelativeLayout) rootView;

      id = R.id.sb_content_bot;
      SeekBar sbContentBot = ViewBindings.findChildViewById(rootView, id);
      if (sbContentBot == null) {
        break missingId;
      }

      id = R.id.tv_indicator_pgs;
      TextView tvIndicatorPgs = ViewBindings.findChildViewById(rootView, id);
      if (tvIndicatorPgs == null) {
        break missingId;
      }

      id = R.id.tv_indicator_title;
      TextView tvIndicatorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIndicatorTitle == null) {
        break missingId;
      }

      // A plain View, like view_layer_mid below; only the presence of the id is checked.
      id = R.id.v_selection_update;
      View vSelectionUpdate = ViewBindings.findChildViewById(rootView, id);
      if (vSelectionUpdate == null) {
        break missingId;
      }

      id = R.id.view_layer_mid;
      View viewLayerMid = ViewBindings.findChildViewById(rootView, id);
      if (viewLayerMid == null) {
        break missingId;
      }

      // The last lookup. When bind is called from inflate, the stub is still in the tree because
      // nothing has inflated it yet.
      id = R.id.vs_bkmk_container;
      ViewStub vsBkmkContainer = ViewBindings.findChildViewById(rootView, id);
      if (vsBkmkContainer == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as readerRoot, and is cast to RelativeLayout
      // here for the first slot.
      return new ReaderActivityBinding((RelativeLayout) rootView, blvReader, contentBotNext,
          contentBotPrevious, contentTopBookmark, contentTopLeftArrow, contentTopPdfShare,
          contentTopSearch, frameContainer, frameReaderContainer, ibtnIndicatorAction, llIndicator,
          llLayerBot, llLayerTop, rbtnBookmark, rbtnMenu, rbtnNote, rbtnSetting, rdGroupReadAction,
          readerRoot, sbContentBot, tvIndicatorPgs, tvIndicatorTitle, vSelectionUpdate, viewLayerMid,
          vsBkmkContainer);
    }
    // getResourceName turns the stored int id into package:type/entry text for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException, not an IllegalStateException, so a caller that
    // handles missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
