/*
 * Title bar that inflates its children from view_title_bar and shows or hides them according to a
 * display mode read from XML. The attribute constructor reads display_mode and title first,
 * because initViews consults displayMode and sets the title after inflating. The one-argument
 * constructor skips that read, so it runs with mode 0 and a null title. The only public method,
 * setLoadingVisible, toggles the loading bar afterwards.
 */
package com.beldedex.neatreader.r2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldedex.neatreader.r2.main.R;

import compat.ContextColors;

public class TitleBarView extends RelativeLayout {

    /**
     * Fraction of the display's pixel width given to the cloud storage progress bar in modes 1 and
     * 3.
     */
    private static final double RATIO = 0.265;
    private String title;
    private TextView titleView;
    private ImageButton addButton;
    private AutoCompleteTextView contentFilterView;
    private TextProgressBar cloudStorageProgress;
    private LinearLayout searchLayout;
    private ProgressBar loadingBar;
    private int displayMode;



    public TitleBarView(Context context) {
        super(context, null);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        try {
            // Defaults to mode 0 when the attribute is absent.
            displayMode = typedArray.getInt(R.styleable.TitleBarView_display_mode, 0);
            title = typedArray.getString(R.styleable.TitleBarView_title);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }

        initViews(context);
    }

    private void initViews(Context context) {
        // Attached to this view, so the returned View is this layout and the lookups below search
        // the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        setBackgroundColor(ContextColors.getColor(context, com.beldedex.neatreader.r2.nrshared.R.color.white));
        setElevation(context.getResources().getDimension(R.dimen.three_dimen));
        setFocusable(true);
        setFocusableInTouchMode(true);
        titleView = v.findViewById(R.id.tv_title);
        addButton = v.findViewById(R.id.ibtn_add);
        contentFilterView = v.findViewById(R.id.tv_content_filter);
        cloudStorageProgress = v.findViewById(R.id.pgs_cloud_storage);
        searchLayout = v.findViewById(R.id.ll_search);
        loadingBar = v.findViewById(R.id.pgs_loading);

        // Values other than 0 to 3 change nothing, leaving visibilities as the layout defines
        // them.
        switch (displayMode) {
            case 0:
                addButton.setVisibility(VISIBLE);
                cloudStorageProgress.setVisibility(GONE);
                break;
            case 1:
                addButton.setVisibility(GONE);
                cloudStorageProgress.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = cloudStorageProgress.getLayoutParams();
                // A 1080-pixel-wide display gives 1080 × 0.265 = 286.2, truncated to 286 pixels.
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * RATIO);
                cloudStorageProgress.setLayoutParams(params);
                break;
            case 2:
                addButton.setVisibility(GONE);
                // Mode 2 also hides the search area, which no other mode touches.
                searchLayout.setVisibility(GONE);
                cloudStorageProgress.setVisibility(GONE);
                break;
            case 3:
                addButton.setVisibility(GONE);
                cloudStorageProgress.setVisibility(VISIBLE);
                // Mode 3 is mode 1 with the content filter field disabled.
                contentFilterView.setEnabled(false);
                ViewGroup.LayoutParams params2 = cloudStorageProgress.getLayoutParams();
                params2.width = (int) (getResources().getDisplayMetrics().widthPixels * RATIO);
                cloudStorageProgress.setLayoutParams(params2);
                break;
        }
        // A null title, as from the one-argument constructor or a missing attribute, shows no
        // text.
        titleView.setText(title);
    }

    public void setLoadingVisible(boolean b) {
        // Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        loadingBar.setVisibility(b ? VISIBLE : GONE);
    }
}
