/*
 * Image view that, whenever it has a drawable, takes its width from the width spec and derives its
 * height from that width, ignoring the height spec.
 */
package com.beldedex.neatreader.r2.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 使图片按1.3589的比例实际大小显示
 */
public class CoverImageView extends AppCompatImageView {
    private int coverWidth, coverHeight;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            coverWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Width 400 gives 400 × 1.3589 = 543.56, which intValue truncates to 543.
            coverHeight = (new Double(coverWidth * 1.3589)).intValue();
            setMeasuredDimension(coverWidth, coverHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
