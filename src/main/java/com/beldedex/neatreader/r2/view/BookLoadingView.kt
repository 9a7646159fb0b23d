/*
 * A vertical, centered LinearLayout that inflates view_book_loading into itself when it is built.
 * The attribute constructor first reads an image resource from the BookLoadingView styleable,
 * falling back to default_cover_epub, and then runs the same initView as the plain constructor.
 */
package com.beldedex.neatreader.r2.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.beldedex.neatreader.r2.main.R

class BookLoadingView : LinearLayout {
    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?)  : super(context, attrs, 0) {
        // The styled attributes are read before initView, and the finally block recycles the
        // TypedArray even when reading throws.
        val a = context.obtainStyledAttributes(attrs, R.styleable.BookLoadingView)
        try {
            imageResId = a.getResourceId(R.styleable.BookLoadingView_image_src, R.drawable.default_cover_epub)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            a.recycle()
        }
        initView(context)
    }

    constructor(context: Context) : super(context, null) {
        initView(context)
    }

    private fun initView(context: Context) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Passing this as the parent with attachToRoot true adds the inflated children directly
        // under this layout.
        LayoutInflater.from(context)
                .inflate(R.layout.view_book_loading, this, true)
    }

    fun setRootBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    private var imageResId: Int = 0
}
