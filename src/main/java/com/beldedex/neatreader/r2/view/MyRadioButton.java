/*
 * Radio button measured as a square, with its height equal to the width spec's size.
 */
package com.beldedex.neatreader.r2.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class MyRadioButton extends AppCompatRadioButton {
    int width;
    int height;
    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored and super.onMeasure is not called; a width of 120 yields a
        // height of 120.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = (new Double(width)).intValue();
        setMeasuredDimension(width,height);
    }


}
