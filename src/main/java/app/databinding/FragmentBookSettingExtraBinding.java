/*
 * Gives typed access to the fragment_book_setting_extra layout: a LinearLayout root holding a
 * scroll view, a relative-layout container, a content container, and the switches, resizeable
 * radio buttons, text views and plain views of its setting entries. inflate builds the tree and
 * calls bind, which casts the root first and then resolves twenty-two children one after another,
 * nesting each step inside the previous null check. The binding is only constructed when every
 * child exists, so callers can use any field without null checks. Otherwise a NullPointerException
 * names the first id that was not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

public final class FragmentBookSettingExtraBinding {
    /**
     * The root LinearLayout returned by getRoot; it is the same object as rootLayout.
     */
    private final LinearLayout rootView;

    /**
     * Set from the cast of the root view at the start of bind, so it never differs from rootView;
     * both names refer to one LinearLayout.
     */
    public final LinearLayout rootLayout;

    /**
     * Bound from ll_content_container, the first child that bind looks up.
     */
    public final LinearLayout llContentContainer;

    /**
     * The three ResizeableRadioButton fields are casts to a custom widget. If the layout declared
     * a plain RadioButton under rbtn_left_switch, rbtn_mode or rbtn_off_screen, bind would throw
     * ClassCastException rather than the missing-view NullPointerException.
     */
    public final ResizeableRadioButton rbtnLeftSwitch;

    public final ResizeableRadioButton rbtnMode;

    public final ResizeableRadioButton rbtnOffScreen;

    public final RelativeLayout rlContainer;

    /**
     * Found under sv_setting; bind requires only that it exists and is a ScrollView.
     */
    public final ScrollView svSetting;

    /**
     * The four SwitchCompat fields are matched to switch_content_title, switch_show_battery,
     * switch_show_clock and switch_volume_switch in that order, and the constructor relies on this
     * positional order.
     */
    public final SwitchCompat switchContentTitle;

    public final SwitchCompat switchShowBattery;

    public final SwitchCompat switchShowClock;

    public final SwitchCompat switchVolumeSwitch;

    /**
     * Text views are bound in the order tv_left_switch, tv_mode, tv_off_screen,
     * tv_sub_left_switch, tv_sub_volume_switch. Only two sub text views are bound: left switch and
     * volume switch.
     */
    public final TextView tvLeftSwitch;

    public final TextView tvMode;

    public final TextView tvOffScreen;

    public final TextView tvSubLeftSwitch;

    public final TextView tvSubVolumeSwitch;

    /**
     * The seven v_ fields are typed as plain View, so bind accepts any widget under those ids and
     * casts nothing for them.
     */
    public final View vContentTitle;

    public final View vLeftSwitch;

    public final View vMode;

    public final View vOffScreen;

    public final View vShowBattery;

    public final View vShowClock;

    public final View vVolumeSwitch;

    /**
     * Takes twenty-four arguments whose positions must line up with the assignments below. When
     * called from bind, the first two are both the root view.
     */
    private FragmentBookSettingExtraBinding(LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, ResizeableRadioButton resizeableRadioButton, ResizeableRadioButton resizeableRadioButton2, ResizeableRadioButton resizeableRadioButton3, RelativeLayout relativeLayout, ScrollView scrollView, SwitchCompat switchCompat, SwitchCompat switchCompat2, SwitchCompat switchCompat3, SwitchCompat switchCompat4, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, View view, View view2, View view3, View view4, View view5, View view6, View view7) {
        this.rootView = linearLayout;
        this.rootLayout = linearLayout2;
        this.llContentContainer = linearLayout3;
        this.rbtnLeftSwitch = resizeableRadioButton;
        this.rbtnMode = resizeableRadioButton2;
        this.rbtnOffScreen = resizeableRadioButton3;
        this.rlContainer = relativeLayout;
        this.svSetting = scrollView;
        this.switchContentTitle = switchCompat;
        this.switchShowBattery = switchCompat2;
        this.switchShowClock = switchCompat3;
        this.switchVolumeSwitch = switchCompat4;
        this.tvLeftSwitch = textView;
        this.tvMode = textView2;
        this.tvOffScreen = textView3;
        this.tvSubLeftSwitch = textView4;
        this.tvSubVolumeSwitch = textView5;
        this.vContentTitle = view;
        this.vLeftSwitch = view2;
        this.vMode = view3;
        this.vOffScreen = view4;
        this.vShowBattery = view5;
        this.vShowClock = view6;
        this.vVolumeSwitch = view7;
    }

    /**
     * Walks the twenty-two ids in a fixed sequence, reassigning id before each findChildViewById
     * call so that id always names the lookup in progress. The first null result ends the chain
     * and falls through to the throw.
     */
    public static FragmentBookSettingExtraBinding bind(View view) {
        // This cast runs before any lookup, so a root of another type throws ClassCastException
        // even when every child exists. The cast result becomes rootLayout.
        LinearLayout linearLayout = (LinearLayout) view;
        int id = R.id.ll_content_container;
        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout2 != null) {
            id = R.id.rbtn_left_switch;
            ResizeableRadioButton resizeableRadioButton = (ResizeableRadioButton) ViewBindings.findChildViewById(view, id);
            if (resizeableRadioButton != null) {
                id = R.id.rbtn_mode;
                ResizeableRadioButton resizeableRadioButton2 = (ResizeableRadioButton) ViewBindings.findChildViewById(view, id);
                if (resizeableRadioButton2 != null) {
                    id = R.id.rbtn_off_screen;
                    ResizeableRadioButton resizeableRadioButton3 = (ResizeableRadioButton) ViewBindings.findChildViewById(view, id);
                    if (resizeableRadioButton3 != null) {
                        id = R.id.rl_container;
                        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                        if (relativeLayout != null) {
                            id = R.id.sv_setting;
                            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                            if (scrollView != null) {
                                // Four switch lookups follow in sequence. A missing
                                // switch_show_clock, say, leaves id at that value, so the message
                                // names it even though the earlier switches were found.
                                id = R.id.switch_content_title;
                                SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                if (switchCompat != null) {
                                    id = R.id.switch_show_battery;
                                    SwitchCompat switchCompat2 = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                    if (switchCompat2 != null) {
                                        id = R.id.switch_show_clock;
                                        SwitchCompat switchCompat3 = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                        if (switchCompat3 != null) {
                                            id = R.id.switch_volume_switch;
                                            SwitchCompat switchCompat4 = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                            if (switchCompat4 != null) {
                                                id = R.id.tv_left_switch;
                                                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textView != null) {
                                                    id = R.id.tv_mode;
                                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textView2 != null) {
                                                        id = R.id.tv_off_screen;
                                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (textView3 != null) {
                                                            id = R.id.tv_sub_left_switch;
                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (textView4 != null) {
                                                                id = R.id.tv_sub_volume_switch;
                                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (textView5 != null) {
                                                                    // From here on the results are plain Views, so a
                                                                    // wrong widget type under these ids cannot break
                                                                    // binding; only a missing id can.
                                                                    id = R.id.v_content_title;
                                                                    View contentTitleView = ViewBindings.findChildViewById(view, id);
                                                                    if (contentTitleView != null) {
                                                                        id = R.id.v_left_switch;
                                                                        View leftSwitchView = ViewBindings.findChildViewById(view, id);
                                                                        if (leftSwitchView != null) {
                                                                            id = R.id.v_mode;
                                                                            View modeView = ViewBindings.findChildViewById(view, id);
                                                                            if (modeView != null) {
                                                                                id = R.id.v_off_screen;
                                                                                View offScreenView = ViewBindings.findChildViewById(view, id);
                                                                                if (offScreenView != null) {
                                                                                    id = R.id.v_show_battery;
                                                                                    View showBatteryView = ViewBindings.findChildViewById(view, id);
                                                                                    if (showBatteryView != null) {
                                                                                        id = R.id.v_show_clock;
                                                                                        View showClockView = ViewBindings.findChildViewById(view, id);
                                                                                        if (showClockView != null) {
                                                                                            id = R.id.v_volume_switch;
                                                                                            View volumeSwitchView = ViewBindings.findChildViewById(view, id);
                                                                                            if (volumeSwitchView != null) {
                                                                                                // The root appears twice in this call: once cast
                                                                                                // again for rootView, and once as linearLayout for
                                                                                                // rootLayout. The twenty-two children follow in
                                                                                                // constructor order.
                                                                                                return new FragmentBookSettingExtraBinding((LinearLayout) view, linearLayout, linearLayout2, resizeableRadioButton, resizeableRadioButton2, resizeableRadioButton3, relativeLayout, scrollView, switchCompat, switchCompat2, switchCompat3, switchCompat4, textView, textView2, textView3, textView4, textView5, contentTitleView, leftSwitchView, modeView, offScreenView, showBatteryView, showClockView, volumeSwitchView);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the int id into its
        // full resource name, so a missing tv_mode yields a message ending in id/tv_mode.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentBookSettingExtraBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attach false and then calling addView means bind gets the inflated root
        // rather than viewGroup. This matters because bind casts that root to LinearLayout.
        View inflate = layoutInflater.inflate(R.layout.fragment_book_setting_extra, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same object as rootLayout.
     */
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
