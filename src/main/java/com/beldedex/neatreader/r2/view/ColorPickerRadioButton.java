/*
 * Builds a row or column of selectable units, each an image plus a label, from XML attributes, and
 * tracks which one is selected by swapping image backgrounds. The three-argument constructor does
 * all the work: it inflates the container layout, reads the styled attributes into fields, creates
 * radioButtonNum units and then applies the starting selection. Each unit carries its index as an
 * Integer tag and sends clicks to onClick, which calls updateBackgrounds and then notifies the
 * ItemTouchListener. updateBackgrounds finds each unit again by that index tag and its image by
 * the shared imageTag object. Setters that run after construction change stored state only and
 * never rebuild units.
 */
package com.beldedex.neatreader.r2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldedex.neatreader.r2.main.R;

import app.reader.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemTouchListener;

public class ColorPickerRadioButton extends LinearLayout implements View.OnClickListener {
    /**
     * Resource ids for the selected state, one per unit in index order; filled by the constructor
     * and read by updateBackgrounds.
     */
    private final List selectedBackgroundIds;
    /**
     * Unselected counterparts, which the constructor also uses as every unit's first background,
     * so they need at least radioButtonNum entries.
     */
    private final List unselectedBackgroundIds;
    private float textMarginLeft;
    private float textMarginRight;
    private float textMarginTop;
    private float textMarginBottom;
    private float imageMarginLeft;
    private float imageMarginRight;
    private float imageMarginTop;
    private float imageMarginBottom;
    private float unitMarginLeft;
    private float unitMarginRight;
    private float unitMarginTop;
    private float unitMarginBottom;
    /**
     * Set to DEFAULT_ORDER, that is 0, by the static initializer at the end of the class; order 0
     * is the image-first branch in the constructor.
     */
    private static final int ORDER_IMAGE_FIRST;
    private static final int ORDER_TEXT_FIRST = 1;
    /**
     * Read from the order attribute; 0 puts the image before the label, and any other value puts
     * the label first.
     */
    private int order;
    /**
     * Passed straight to LinearLayout.setOrientation, where 0 is HORIZONTAL and 1 is VERTICAL.
     */
    private int orientation;
    private int radioButtonNum;
    private int contentTextColor;
    private float contentTextSize;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final float DEFAULT_TEXT_VIEW_TEXT_SIZE_SP = 16F;
    private final ArrayList imageViews;
    private final ArrayList textViews;
    /**
     * Holds the constructor's Context; child views and string resources are created from it.
     */
    private final Context textBackground;
    private ItemTouchListener listener;

    //default values
    private static final float DEFAULT_MARGIN = 0;

    private static final int DEFAULT_IMAGE_RES = 0;

    private static final int DEFAULT_TEXTS_RES = 0;
    private static final int DEFAULT_SELECTED_INDEX = 0;
    //default enums
    private static final int DEFAULT_ORDER = 0;
    private static final int DEFAULT_ORIENTATION = 0;
    //default parameters;
    private static final int DEFAULT_NUM = 2;
    private View rootView;
    private LinearLayout colorPickRoot;
    /**
     * Plain Object markers compared by identity, so findViewWithTag inside a unit matches only the
     * child given that exact tag.
     */
    private final Object textTag;
    private final Object imageTag;
    private int textsRes;
    private String[] texts;
    private Drawable textBackground2;
    /**
     * Index of the highlighted unit; -1 leaves every image background as it was.
     */
    private int selectedIndex;

    public ColorPickerRadioButton(Context context) {
        this(context, null);
    }

    /**
     * Records index, then walks units 0 to radioButtonNum-1, giving the unit at index its selected
     * background and every other unit its unselected one. With 3 units and index 1, unit 1 takes
     * selectedBackgroundIds entry 1 and units 0 and 2 take their unselected ids; an index of 5
     * matches no unit, so all three go unselected.
     */
    private void updateBackgrounds(int index) {
        this.selectedIndex = index;

        for (int i = 0; i < this.radioButtonNum; ++i) {
            // Matches the Integer tag set on each unit in the constructor; radioButtonNum must not
            // exceed the number of units built, or this lookup finds nothing.
            LinearLayout unit = (LinearLayout) this.findViewWithTag(i);
            ImageView image = (ImageView) unit.findViewWithTag(this.imageTag);
            // -1 means no selection, so backgrounds are left untouched rather than all set to
            // unselected.
            if (this.selectedIndex != -1) {
                if (i == index) {
                    image.setBackgroundResource((int) this.selectedBackgroundIds.get(i));
                } else {
                    image.setBackgroundResource((int) this.unselectedBackgroundIds.get(i));
                }
            }
        }

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }


    @Override
    public void onClick(View v) {
        // Only unit layouts register this listener, and each carries its index as an Integer tag.
        Integer index = (Integer) v.getTag();
        if (index == null) {
            throw new IllegalArgumentException("need to set a tag to LinearLayout element");
        }
        this.updateBackgrounds(index);
        // A listener must be set with setListener before the first click reaches here.
        this.listener.onItemTouch(v, index);
    }

    public void setListener(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the count used by updateBackgrounds; the units built in the constructor are not
     * added or removed.
     */
    public void setRadioButtonNum(int num) {
        this.radioButtonNum = num;
    }

    /**
     * Both branches forward the index unchanged, so out-of-range values reach updateBackgrounds:
     * -1 leaves backgrounds alone, and any other out-of-range value marks every unit unselected.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < this.radioButtonNum) {
            this.updateBackgrounds(index);
        } else {
            this.updateBackgrounds(index);
        }

    }

    /**
     * Stores labels only; existing TextViews keep the text they were given in the constructor.
     */
    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setTextsRes(int textsRes) {
        this.textsRes = textsRes;
        // Loads the string array for the resource id; like setTexts, it does not relabel existing
        // units.
        this.texts = this.textBackground.getResources().getStringArray(this.textsRes);
    }

    public ColorPickerRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selectedBackgroundIds = new ArrayList();
        this.unselectedBackgroundIds = new ArrayList();
        this.textMarginLeft = 0.0F;
        this.textMarginRight = 0.0F;
        this.textMarginTop = 0.0F;
        this.textMarginBottom = 0.0F;
        this.imageMarginLeft = 0.0F;
        this.imageMarginRight = 0.0F;
        this.imageMarginTop = 0.0F;
        this.imageMarginBottom = 0.0F;
        this.unitMarginLeft = 0.0F;
        this.unitMarginRight = 0.0F;
        this.unitMarginTop = 0.0F;
        this.unitMarginBottom = 0.0F;
        this.order = 0;
        this.orientation = 0;
        this.radioButtonNum = 2;
        this.contentTextColor = DEFAULT_TEXT_COLOR;
        this.contentTextSize = DEFAULT_TEXT_VIEW_TEXT_SIZE_SP;
        this.textsRes = 0;
        this.imageViews = new ArrayList();
        this.textViews = new ArrayList();
        this.rootView = null;
        this.colorPickRoot = null;
        this.textTag = new Object();
        this.imageTag = new Object();
        this.selectedIndex = 0;
        this.textBackground = context;
        // Inflates with this view as parent and attaches, so the returned root is this view and
        // color_pick_root is looked up inside it.
        this.rootView = inflate(context, R.layout.view_colorpicker, this);
        this.colorPickRoot = (LinearLayout) this.rootView.findViewById(R.id.color_pick_root);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.colorRadioButton);
        int indexCount = typedArray.getIndexCount();

        // Only attributes present in the XML are visited, so an unset background attribute takes
        // no list slot, and list positions follow the order in which the TypedArray reports the
        // attributes that are set.
        for (int n = 0; n < indexCount; ++n) {
            int index = typedArray.getIndex(n);
            if (index == R.styleable.colorRadioButton_backgroundRadioSelected0) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadioSelected1) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadioSelected2) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadioSelected3) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadioSelected4) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadioSelected5) {
                this.selectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio0) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio1) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio2) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio3) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio4) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundRadio5) {
                this.unselectedBackgroundIds.add(typedArray.getResourceId(index, DEFAULT_IMAGE_RES));
            } else if (index == R.styleable.colorRadioButton_backgroundText) {
                this.textBackground2 = typedArray.getDrawable(index);
            } else if (index == R.styleable.colorRadioButton_textMarginLeft) {
                this.textMarginLeft = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_textMarginRight) {
                this.textMarginRight = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_textMarginTop) {
                this.textMarginTop = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_textMarginBottom) {
                this.textMarginBottom = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_imageMarginLeft) {
                this.imageMarginLeft = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_imageMarginRight) {
                this.imageMarginRight = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_imageMarginTop) {
                this.imageMarginTop = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_imageMarginBottom) {
                this.imageMarginBottom = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_unitMarginLeft) {
                this.unitMarginLeft = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_unitMarginRight) {
                this.unitMarginRight = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_unitMarginTop) {
                this.unitMarginTop = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_unitMarginBottom) {
                this.unitMarginBottom = typedArray.getDimension(index, DEFAULT_MARGIN);
            } else if (index == R.styleable.colorRadioButton_order) {
                this.order = typedArray.getInt(index, DEFAULT_ORDER);
            } else if (index == R.styleable.colorRadioButton_radioButtonNum) {
                this.radioButtonNum = typedArray.getInt(index, DEFAULT_NUM);
            } else if (index == R.styleable.colorRadioButton_contentTextColor) {
                this.contentTextColor = typedArray.getColor(index, DEFAULT_TEXT_COLOR);
            } else if (index == R.styleable.colorRadioButton_contentTextSize) {
                // The size is read in pixels, with the 16sp default converted to pixels first,
                // then converted back to sp because TextView.setTextSize(float) takes sp.
                this.contentTextSize = DensityUtils.INSTANCE.px2sp(this.textBackground, typedArray.getDimensionPixelSize(index, DensityUtils.INSTANCE.sp2px(this.textBackground, DEFAULT_TEXT_VIEW_TEXT_SIZE_SP)));
            } else if (index == R.styleable.colorRadioButton_optionsOrientation) {
                this.orientation = typedArray.getInt(index, DEFAULT_ORIENTATION);
            } else if (index == R.styleable.colorRadioButton_texts) {
                this.textsRes = typedArray.getResourceId(index, DEFAULT_TEXTS_RES);
                // Within the constructor this is the only assignment of texts, and the unit loop
                // reads texts.length, so the texts attribute is required.
                this.texts = this.textBackground.getResources().getStringArray(this.textsRes);
            } else if (index == R.styleable.colorRadioButton_selectedIndex) {
                // Applied only at the end through setSelectedIndex, after the units exist.
                this.selectedIndex = typedArray.getInt(index, DEFAULT_SELECTED_INDEX);
            }
        }

        // Every attribute has been copied into fields, so the TypedArray can be returned before
        // views are built.
        typedArray.recycle();
        this.colorPickRoot.setOrientation(this.orientation);
        LayoutParams unitParams;
        // In a horizontal layout each unit gets width 0 and weight 1, and in a vertical one height
        // 0, so units split the main axis evenly; with weightSum set to radioButtonNum, 4 units
        // each get a quarter.
        if (this.orientation == 0) {
            unitParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        } else {
            unitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        }

        unitParams.weight = 1.0F;
        // Dimension values are float pixels, and the int cast truncates, so 2.7 becomes 2.
        unitParams.leftMargin = (int) this.unitMarginLeft;
        unitParams.rightMargin = (int) this.unitMarginRight;
        unitParams.topMargin = (int) this.unitMarginTop;
        unitParams.bottomMargin = (int) this.unitMarginBottom;
        // This single params object goes to every unit's image, as ll_text_params goes to every
        // label and unitParams to every unit, so all of them share the same margins.
        LayoutParams ll_image_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll_image_params.leftMargin = (int) this.imageMarginLeft;
        ll_image_params.rightMargin = (int) this.imageMarginRight;
        ll_image_params.topMargin = (int) this.imageMarginTop;
        ll_image_params.bottomMargin = (int) this.imageMarginBottom;
        LayoutParams ll_text_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll_text_params.leftMargin = (int) this.textMarginLeft;
        ll_text_params.rightMargin = (int) this.textMarginRight;
        ll_text_params.topMargin = (int) this.textMarginTop;
        ll_text_params.bottomMargin = (int) this.textMarginBottom;

        for (int i = 0; i < this.radioButtonNum; ++i) {
            LinearLayout ll = new LinearLayout(this.textBackground);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iv = new ImageView(this.textBackground);
            // Every unit starts unselected; the selected background is applied afterwards by
            // setSelectedIndex.
            iv.setBackgroundResource((int) this.unselectedBackgroundIds.get(i));
            iv.setLayoutParams(ll_image_params);
            iv.setTag(this.imageTag);
            TextView tv = new TextView(this.textBackground);
            tv.setGravity(Gravity.CENTER);
            // Units beyond the length of texts keep an empty label instead of failing.
            if (i < this.texts.length) {
                tv.setText(this.texts[i]);
            }

            tv.setLayoutParams(ll_text_params);
            tv.setTag(this.textTag);
            tv.setTextSize(this.contentTextSize);
            tv.setTextColor(this.contentTextColor);
            if (this.order == 0) {
                ll.addView(iv);
                ll.addView(tv);
            } else {
                ll.addView(tv);
                ll.addView(iv);
            }

            // This index tag drives both onClick and the lookup in updateBackgrounds.
            ll.setTag(i);
            ll.setOnClickListener(this);
            this.imageViews.add(iv);
            this.textViews.add(tv);
            this.colorPickRoot.addView(ll, unitParams);
        }

        this.colorPickRoot.setWeightSum((float) this.radioButtonNum);
        // Highlights the starting unit now that all units exist; with selectedIndex -1, all stay
        // unselected.
        this.setSelectedIndex(this.selectedIndex);
    }

    static {
        ORDER_IMAGE_FIRST = DEFAULT_ORDER;
    }
}
