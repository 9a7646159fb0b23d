package com.beldedex.neatreader.r2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.beldedex.neatreader.r2.main.R

/**
 * Load button of a shelf book. The status says what a tap does: 5 = download, 6 = upload (the
 * adapter sets the matching background), 7 = loading, drawn as a ring (inside_color) with the
 * progress arc (outside_color) and the percentage in the middle.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        const val STATUS_DOWNLOAD = 5
        const val STATUS_LOADING = 7

        /** Start angle of the arc for each direction: 0 left, 1 top, 2 right, 3 bottom. */
        private val START_ANGLES = floatArrayOf(180f, 270f, 0f, 90f)
    }

    private val maxProgress: Int
    private val outsideRadius: Float
    private val startAngle: Float
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val arcBounds = RectF()

    /** The status and progress shown by the last onDraw; -1 before the first one. */
    private var drawnStatus = -1
    private var drawnProgress = -1

    var status: Int = STATUS_DOWNLOAD

    /** 0..max_progress; a change redraws the bar (from any thread). */
    var progress: Int = 0
        set(value) {
            val clamped = value.coerceIn(0, maxProgress)
            if (field != clamped) {
                field = clamped
                postInvalidate()
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0)
        try {
            maxProgress = a.getInt(R.styleable.CircleProgressBar_max_progress, 100).coerceAtLeast(1)
            outsideRadius = a.getDimension(R.styleable.CircleProgressBar_outside_radius, 0f)
            val direction = a.getInt(R.styleable.CircleProgressBar_direction, 1)
            startAngle = START_ANGLES[direction.coerceIn(0, START_ANGLES.size - 1)]
            ringPaint.color = a.getColor(R.styleable.CircleProgressBar_inside_color, Color.parseColor("#66FFFFFF"))
            arcPaint.color = a.getColor(R.styleable.CircleProgressBar_outside_color, Color.WHITE)
            val width = a.getDimension(R.styleable.CircleProgressBar_progress_width, dp(2.5f))
            ringPaint.strokeWidth = width
            arcPaint.strokeWidth = width
            textPaint.color = a.getColor(R.styleable.CircleProgressBar_progress_text_color, Color.WHITE)
            textPaint.textSize = a.getDimension(R.styleable.CircleProgressBar_progress_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics))
            status = a.getInt(R.styleable.CircleProgressBar_status, STATUS_DOWNLOAD)
            progress = a.getInt(R.styleable.CircleProgressBar_progress, 0)
        } finally {
            a.recycle()
        }
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    /** True when the bar on screen does not show the current status and progress yet. */
    fun needsInvalidate(): Boolean = drawnStatus != status || drawnProgress != progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawnStatus = status
        drawnProgress = progress
        if (status != STATUS_LOADING) return

        val cx = width / 2f
        val cy = height / 2f
        val fit = minOf(width, height) / 2f - ringPaint.strokeWidth / 2f
        val radius = if (outsideRadius > 0f) minOf(outsideRadius, fit) else fit
        if (radius <= 0f) return
        canvas.drawCircle(cx, cy, radius, ringPaint)
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawArc(arcBounds, startAngle, 360f * progress / maxProgress, false, arcPaint)
        val percent = progress * 100 / maxProgress
        val baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText("$percent%", cx, baseline, textPaint)
    }
}
