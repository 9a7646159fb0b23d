/*
 * Radio button whose compound drawables are read from XML and scaled to square sizes also given in
 * XML. The two- and three-argument constructors call loadAttributes, which reads the four sizes
 * into fields and then passes the four drawables to setRadioButtonDrawables. That method sets each
 * drawable's bounds from those fields and attaches them.
 */
package com.beldedex.neatreader.r2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.beldedex.neatreader.r2.main.R;

public class ResizeableRadioButton extends AppCompatRadioButton {

    private int startDrawableSize, endDrawableSize, topDrawableSize, bottomDrawableSize;

    /**
     * Skips loadAttributes, so all four sizes stay 0 and no drawables are set.
     */
    public ResizeableRadioButton(Context context) {
        super(context, null, 0);
    }

    public ResizeableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizeableRadioButton);
        Drawable start = null;
        Drawable top = null;
        Drawable end = null;
        Drawable bottom = null;
        try {
            // Each size falls back to 50 pixels when its attribute is absent.
            startDrawableSize = typedArray.getDimensionPixelSize(R.styleable.ResizeableRadioButton_drawable_size_start, 50);
            endDrawableSize = typedArray.getDimensionPixelSize(R.styleable.ResizeableRadioButton_drawable_size_end, 50);
            topDrawableSize = typedArray.getDimensionPixelSize(R.styleable.ResizeableRadioButton_drawable_size_top, 50);
            bottomDrawableSize = typedArray.getDimensionPixelSize(R.styleable.ResizeableRadioButton_drawable_size_bottom, 50);
            top = typedArray.getDrawable(R.styleable.ResizeableRadioButton_drawable_top);
            start = typedArray.getDrawable(R.styleable.ResizeableRadioButton_drawable_start);
            end = typedArray.getDrawable(R.styleable.ResizeableRadioButton_drawable_end);
            bottom = typedArray.getDrawable(R.styleable.ResizeableRadioButton_drawable_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
        setRadioButtonDrawables(start, top, end, bottom);
    }

    /**
     * Sizes come from the fields filled by loadAttributes; a null drawable is passed through and
     * leaves that side empty.
     */
    public void setRadioButtonDrawables(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (start != null) {
            start.setBounds(0, 0, startDrawableSize, startDrawableSize);
        }
        if (end != null) {
            end.setBounds(0, 0, endDrawableSize, endDrawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, topDrawableSize, topDrawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, bottomDrawableSize, bottomDrawableSize);
        }
        // setCompoundDrawables draws with each drawable's own bounds, which is why they are set
        // above; start and end fill its left and right slots.
        setCompoundDrawables(start, top, end, bottom);
    }
}
