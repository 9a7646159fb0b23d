package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldedex.neatreader.r2.main.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates the layouts of src/main/res through the view-binding classes under the app theme. A
 * binding throws when its layout lacks one of its views or holds it under another class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {
  private LayoutInflater inflater;

  @Before
  public void setUp() {
    inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
  }

  private FrameLayout frame() {
    return new FrameLayout(inflater.getContext());
  }

  @Test
  public void everyBindingInflatesItsLayout() {
    Map<String, Function<LayoutInflater, Object>> bindings = new LinkedHashMap<>();
    bindings.put("AddBookBot", i -> AddBookBotBinding.inflate(i, null, false).getRoot());
    bindings.put("BatchBookManageDialog",
        i -> BatchBookManageDialogBinding.inflate(i, null, false).getRoot());
    bindings.put("BatchConfirmDialog", i -> BatchConfirmDialogBinding.inflate(i, null, false).getRoot());
    bindings.put("BookSearchView",
        i -> BookSearchViewBinding.inflate(i, new ConstraintLayout(i.getContext())));
    bindings.put("CategoryManage", i -> CategoryManageBinding.inflate(i).getRoot());
    bindings.put("CategorySelectionDialog",
        i -> CategorySelectionDialogBinding.inflate(i, null, false).getRoot());
    bindings.put("DialogFeatureUnavailable",
        i -> DialogFeatureUnavailableBinding.inflate(i, null, false).getRoot());
    bindings.put("DialogRemove", i -> DialogRemoveBinding.inflate(i, null, false).getRoot());
    bindings.put("DialogSort", i -> DialogSortBinding.inflate(i, null, false).getRoot());
    bindings.put("DialogUserTerms", i -> DialogUserTermsBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentBookSettingFont",
        i -> FragmentBookSettingFontBinding.inflate(i, frame(), true).getRoot());
    bindings.put("FragmentBookSettingSelection",
        i -> FragmentBookSettingSelectionBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentInfo", i -> FragmentInfoBinding.inflate(i, null, false).getRoot());
    bindings.put("Intro", i -> IntroBinding.inflate(i).getRoot());
    bindings.put("KeywordSearch", i -> KeywordSearchBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemCloudEmpty", i -> ListItemCloudEmptyBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemWifi", i -> ListItemWifiBinding.inflate(i, null, false).getRoot());
    bindings.put("Log", i -> LogBinding.inflate(i).getRoot());
    bindings.put("Login", i -> LoginBinding.inflate(i, null, false).getRoot());
    bindings.put("MembershipIntro", i -> MembershipIntroBinding.inflate(i, null, false).getRoot());
    bindings.put("OnlineTransfer", i -> OnlineTransferBinding.inflate(i).getRoot());
    bindings.put("Signup", i -> SignupBinding.inflate(i, null, false).getRoot());
    bindings.put("Wifi", i -> WifiBinding.inflate(i).getRoot());
    bindings.put("BookListItem", i -> BookListItemBinding.inflate(i, null, false).getRoot());
    bindings.put("BookSettingDialog", i -> BookSettingDialogBinding.inflate(i, null, false).getRoot());
    bindings.put("CategoryEditDialog", i -> CategoryEditDialogBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentBookSettingExtra", i -> FragmentBookSettingExtraBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentBookShelf", i -> FragmentBookShelfBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentCloud", i -> FragmentCloudBinding.inflate(i, null, false).getRoot());
    bindings.put("FragmentCloudUnlogin", i -> FragmentCloudUnloginBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemBookFooter", i -> ListItemBookFooterBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemBookHeader", i -> ListItemBookHeaderBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemCategoryManage", i -> ListItemCategoryManageBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemCloudBook", i -> ListItemCloudBookBinding.inflate(i, null, false).getRoot());
    bindings.put("ListItemSelectCategory", i -> ListItemSelectCategoryBinding.inflate(i, null, false).getRoot());
    bindings.put("MembershipPayment", i -> MembershipPaymentBinding.inflate(i, null, false).getRoot());
    bindings.put("NoteEdit", i -> NoteEditBinding.inflate(i, null, false).getRoot());
    bindings.put("OnRead", i -> OnReadBinding.inflate(i, null, false).getRoot());
    bindings.put("Setting", i -> SettingBinding.inflate(i, null, false).getRoot());
    bindings.put("UserManage", i -> UserManageBinding.inflate(i, null, false).getRoot());
    bindings.put("Guide", i -> GuideBinding.inflate(i).getRoot());
    bindings.put("ReaderActivity", i -> ReaderActivityBinding.inflate(i).getRoot());
    // bind-only bindings: the include each binds is part of the screens named here
    bindings.put("LinearTitleBar", i -> LinearTitleBarBinding.bind(
        FragmentBookSettingSelectionBinding.inflate(i, null, false).getRoot()).titleText);
    bindings.put("RelativeTitleBar", i -> RelativeTitleBarBinding.bind(
        MembershipIntroBinding.inflate(i, null, false).getRoot()).titleText);
    bindings.put("ToolbarTitle", i -> ToolbarTitleBinding.bind(LogBinding.inflate(i).getRoot()).toolbar);
    bindings.put("ToolbarEdit",
        i -> ToolbarEditBinding.bind(CategoryManageBinding.inflate(i).getRoot()).editText);
    bindings.put("NoteChoice", i -> {
      FrameLayout parent = frame();
      i.inflate(R.layout.layout_toolbar_note, parent, true);
      return NoteChoiceBinding.bind(parent).yesText;
    });

    List<String> failures = new ArrayList<>();
    for (Map.Entry<String, Function<LayoutInflater, Object>> e : bindings.entrySet()) {
      try {
        if (e.getValue().apply(inflater) == null) {
          failures.add(e.getKey() + ": null");
        }
      } catch (RuntimeException ex) {
        failures.add(e.getKey() + ": " + ex);
      }
    }
    assertTrue(String.join("\n", failures), failures.isEmpty());
  }

  @Test
  public void bindNamesTheFirstMissingView() {
    NullPointerException e =
        assertThrows(NullPointerException.class, () -> DialogRemoveBinding.bind(frame()));
    assertEquals("Missing required view with ID: com.beldedex.neatreader.r2.main:id/remove_tv",
        e.getMessage());
  }

  /** Layouts the code inflates without a binding hold the views it looks up, of those classes. */
  @Test
  public void layoutsWithoutBindingHoldTheViewsTheCodeFinds() {
    Object[][] expected = {
        {R.layout.activity_main, R.id.root_container, LinearLayout.class},
        {R.layout.activity_main, R.id.v_main_bottom_nav, BottomNavigationView.class},
        {R.layout.activity_main, R.id.fl_container, FrameLayout.class},
        {R.layout.dialog_logout, R.id.btn_logout_confirm, TextView.class},
        {R.layout.dialog_logout, R.id.iv_close, ImageView.class},
        {R.layout.dialog_signup, R.id.btn_start, TextView.class},
        {R.layout.dialog_member_upgrade, R.id.btn_restart, TextView.class},
        {R.layout.fragment_category_unlogin, R.id.tv_title, TextView.class},
        {R.layout.fragment_content_bottom, R.id.ll_container, LinearLayout.class},
        {R.layout.fragment_content_bottom, R.id.ll_content_container, LinearLayout.class},
        {R.layout.fragment_content_bottom, R.id.rv_content_bot, RecyclerView.class},
        {R.layout.fragment_keyword_search_navigator, R.id.ll_keyword_nav, LinearLayout.class},
        {R.layout.fragment_keyword_search_navigator, R.id.iv_next_result, ImageButton.class},
        {R.layout.layout_intro_1, R.id.tv_skip, TextView.class},
        {R.layout.layout_intro_2, R.id.btn_confirm, TextView.class},
        {R.layout.list_item_empty, R.id.tv_empty_placeholder, TextView.class},
        {R.layout.list_item_menu, R.id.tv_page, TextView.class},
        {R.layout.list_item_content_search, R.id.tv_content_result, TextView.class},
        {R.layout.view_colorpicker, R.id.color_pick_root, LinearLayout.class},
        {R.layout.fragment_scan, R.id.tl_result, TabLayout.class},
        {R.layout.fragment_scan, R.id.vp_result, ViewPager.class},
        {R.layout.dialog_scan_progress, R.id.btn_stop_scan, TextView.class},
        {R.layout.layout_toolbar_common, R.id.tb_neat_common, Toolbar.class},
    };
    List<String> failures = new ArrayList<>();
    for (Object[] row : expected) {
      int layout = (Integer) row[0];
      int id = (Integer) row[1];
      ViewGroup parent = frame();
      View found = inflater.inflate(layout, parent, false).findViewById(id);
      if (!((Class<?>) row[2]).isInstance(found)) {
        failures.add(inflater.getContext().getResources().getResourceEntryName(layout) + " "
            + inflater.getContext().getResources().getResourceEntryName(id) + ": " + found);
      }
    }
    assertTrue(String.join("\n", failures), failures.isEmpty());
  }
}
