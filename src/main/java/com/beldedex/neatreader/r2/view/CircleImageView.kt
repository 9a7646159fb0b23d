package com.beldedex.neatreader.r2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.beldedex.neatreader.r2.main.R

/**
 * Image cropped to the largest circle that fits inside the padding, with an optional border ring
 * (civ_border_width, civ_border_color) and a colour behind the image (civ_circle_background_color,
 * or its older name civ_fill_color). Without civ_border_overlay the image shrinks so the border
 * sits around it; with it the border is drawn over the image's edge.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var borderWidth = 0
    private var borderOverlay = false
    private val clipPath = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0)
        try {
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0)
            borderPaint.color = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK)
            borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false)
            val fill = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT)
            backgroundPaint.color = a.getColor(R.styleable.CircleImageView_civ_circle_background_color, fill)
        } finally {
            a.recycle()
        }
        borderPaint.strokeWidth = borderWidth.toFloat()
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        if (contentWidth <= 0 || contentHeight <= 0) return
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        val outerRadius = minOf(contentWidth, contentHeight) / 2f
        // The border ring lies inside the outer radius; the image fills the rest unless overlaid.
        val imageRadius = if (borderOverlay) outerRadius else outerRadius - borderWidth

        if (backgroundPaint.color != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, imageRadius, backgroundPaint)
        }
        clipPath.reset()
        clipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)

        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint)
        }
    }
}
