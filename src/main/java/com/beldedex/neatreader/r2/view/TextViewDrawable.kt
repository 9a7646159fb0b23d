/*
 * Resizes the compound drawables of a text view to sizes given in styled attributes and can shift
 * them away from the default centered placement. Attributes are read once at construction;
 * onSizeChanged records the view size and re-bounds all four drawables, then reapplies them. The
 * public setters bound a drawable the same way before installing it, so sizes hold for drawables
 * set from code.
 */
package com.beldedex.neatreader.r2.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.beldedex.neatreader.r2.main.R

class TextViewDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Each size field holds pixels; 0 means the drawable's intrinsic size is used for that
     * dimension.
     */
    private var drawableLeftWidth = 0
    private var drawableTopWidth = 0
    private var drawableRightWidth = 0
    private var drawableBottomWidth = 0
    private var drawableLeftHeight = 0
    private var drawableTopHeight = 0
    private var drawableRightHeight = 0
    private var drawableBottomHeight = 0
    /**
     * When false, top drawables move to the left edge and side drawables line up with the first
     * line of text.
     */
    private var isAlignCenter = true
    /**
     * Recorded in onSizeChanged, so it stays 0 until the view has been laid out.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable)
        drawableLeftWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftWidth, 0)
        drawableTopWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopWidth, 0)
        drawableRightWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightWidth, 0)
        drawableBottomWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomWidth, 0)
        drawableLeftHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftHeight, 0)
        drawableTopHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopHeight, 0)
        drawableRightHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightHeight, 0)
        drawableBottomHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomHeight, 0)
        isAlignCenter = typedArray.getBoolean(R.styleable.TextViewDrawable_isAlignCenter, true)
        typedArray.recycle()
    }

    private fun setDrawableBounds(drawable: Drawable, position: Int, width: Int, height: Int) {
        var width = width
        var height = height
        if (width == 0) {
            width = drawable.intrinsicWidth
        }
        if (height == 0) {
            height = drawable.intrinsicHeight
        }
        // Bottom, and any other position, keeps its size with no offset.
        when (position) {
            DRAWABLE_TOP -> {
                // Example: view width 200 and drawable width 40 give -100 + 20 = -80, moving the
                // drawable from the center to the left edge.
                val moveholeX = if (isAlignCenter) 0 else -viewWidth / 2 + width / 2
                drawable.setBounds(moveholeX, 0, width + moveholeX, height)
            }
            DRAWABLE_LEFT, DRAWABLE_RIGHT -> {
                // Example: two or more lines with lineHeight 40 give -40 + 20 = -20, lifting the
                // drawable to the first line; one line gives 0.
                val maxLines = if (lineCount > 2) 2 else lineCount
                val moveholeY = if (isAlignCenter) 0 else -maxLines * lineHeight / 2 + lineHeight / 2
                drawable.setBounds(0, moveholeY, width, height + moveholeY)
            }
            else -> drawable.setBounds(0, 0, width, height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // compoundDrawables returns the drawables in left, top, right, bottom order.
        val drawables = compoundDrawables
        val drawableLeft = drawables[0]
        val drawableTop = drawables[1]
        val drawableRight = drawables[2]
        val drawableBottom = drawables[3]
        if (drawableLeft != null) {
            setDrawableBounds(drawableLeft, DRAWABLE_LEFT, drawableLeftWidth, drawableLeftHeight)
        }
        if (drawableTop != null) {
            setDrawableBounds(drawableTop, DRAWABLE_TOP, drawableTopWidth, drawableTopHeight)
        }
        if (drawableRight != null) {
            setDrawableBounds(drawableRight, DRAWABLE_RIGHT, drawableRightWidth, drawableRightHeight)
        }
        if (drawableBottom != null) {
            setDrawableBounds(drawableBottom, DRAWABLE_BOTTOM, drawableBottomWidth, drawableBottomHeight)
        }
        // setCompoundDrawables uses the bounds already set instead of intrinsic sizes, so the
        // bounds from setDrawableBounds take effect.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom)
    }

    fun clearDrawables() {
        setCompoundDrawables(null, null, null, null)
    }

    fun setEndDrawable(drawable: Drawable) {
        // Sized with the right-side attributes, through the same branch used for left and right
        // drawables; any other compound drawables are removed.
        setDrawableBounds(drawable, DRAWABLE_LEFT, drawableRightWidth, drawableRightHeight)
        setCompoundDrawables(null, null, drawable, null)
    }

    fun setStartDrawable(drawable: Drawable) {
        // Any other compound drawables are removed when this one is installed.
        setDrawableBounds(drawable, DRAWABLE_LEFT, drawableLeftWidth, drawableLeftHeight)
        setCompoundDrawables(drawable, null, null, null)
    }

    fun setStartAndEndDrawables(drawableStart: Drawable, drawableEnd: Drawable) {
        setDrawableBounds(drawableStart, DRAWABLE_LEFT, drawableLeftWidth, drawableLeftHeight)
        // Both are sized through the side-drawable branch, each with its own side's attributes.
        setDrawableBounds(drawableEnd, DRAWABLE_LEFT, drawableRightWidth, drawableRightHeight)
        setCompoundDrawables(drawableStart, null, drawableEnd, null)
    }

    companion object {
        private const val DRAWABLE_LEFT = 0
        private const val DRAWABLE_TOP = 1
        private const val DRAWABLE_RIGHT = 2
        private const val DRAWABLE_BOTTOM = 3
    }

    /**
     * Property initializers run in declaration order, so this block must stay below the fields;
     * above them, their defaults would overwrite the values just read.
     */
    init {
        readAttributes(context, attrs)
    }
}
