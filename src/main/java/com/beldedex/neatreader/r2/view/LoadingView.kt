/*
 * Draws a spinner of 12 round-capped line segments around the view center, each rotated 30 degrees
 * from the last. A repeating ValueAnimator counts from 12 down to 1 over 1200 ms and stores each
 * value in currentFrame, then invalidates. onDraw derives each segment's alpha from that frame, so
 * the brightest segment steps around the circle. Color, width and length come from XML attributes
 * read once in init. The animator is created only in onFinishInflate, and the attach and detach
 * callbacks restart or cancel it.
 */
package com.beldedex.neatreader.r2.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.beldedex.neatreader.r2.main.R

class LoadingView(context: Context, attrs: AttributeSet?,
                  defStyle: Int) : View(context, attrs, defStyle) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    companion object {
        private fun onAnimationFrame(loadingView: LoadingView, valueAnimator: ValueAnimator) {
            loadingView.currentFrame = valueAnimator.animatedValue as Int
            loadingView.invalidate()
        }
    }

    private val defaultPathColor = 0xff999999.toInt()
    private val defaultSegmentWidth = 10
    private val defaultSegmentLength = 20


    private var segmentWidth = 10
    private var pathColor = 0xff999999.toInt()
    private var segmentLength = 20
    private var centerX: Int = 0
    private var centerY: Int = 0
    private lateinit var mPaint: Paint
    private var currentFrame = 1
    private var animator: ValueAnimator? = null

    init {
        readAttributes(context, attrs)
    }

    /**
     * Only attributes present in the set are visited; the rest keep the field initializers. Sizes
     * are read as pixel dimensions, and the Paint is built once from the results.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)

        val indexCount = a.indexCount
        for (i in 0 until indexCount) {
            val attr = a.getIndex(i)
            when (attr) {
                R.styleable.LoadingView_pathColor -> pathColor = a.getColor(attr, defaultPathColor)

                R.styleable.LoadingView_segmentLength -> segmentLength = a.getDimensionPixelSize(attr, defaultSegmentLength)

                R.styleable.LoadingView_segmentWidth -> segmentWidth = a.getDimensionPixelSize(attr, defaultSegmentWidth)
            }
        }
        a.recycle()

        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.style = Paint.Style.STROKE
        mPaint.color = pathColor
        mPaint.strokeWidth = segmentWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val degreesPerSegment = 30
        for (i in 1..12) {
            // Integer math: (frame + i) % 12 scaled to 0..255. With frame 1, i=1 gives 42, i=10
            // gives 233 and i=11 gives 0.
            mPaint.alpha = (currentFrame + i) % 12 * 255 / 12

            // Each segment runs from segmentLength to twice segmentLength above the center. With a
            // length of 20, y goes from centerY-20 to centerY-40, leaving an empty middle.
            canvas.drawLine(centerX.toFloat(), (centerY - segmentLength).toFloat(), centerX.toFloat(), (
                    centerY - segmentLength * 2).toFloat(), mPaint)
            // Twelve rotations of 30 degrees make a full turn, so the canvas ends at its starting
            // angle.
            canvas.rotate(degreesPerSegment.toFloat(), centerX.toFloat(), centerY.toFloat())
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // start loading anim.
        animator = ValueAnimator.ofInt(12, 1)
                .setDuration(1200).apply {
                    interpolator = LinearInterpolator()
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    addUpdateListener{valueAnimator -> onAnimationFrame(this@LoadingView, valueAnimator) }
                    start()
                }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the animator after a detach cancelled it. A LoadingView created in code has no
        // animator, so nothing happens.
        animator?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach stops the update callbacks that would keep invalidating the view.
        animator?.cancel()
        super.onDetachedFromWindow()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // The center comes from the measure spec sizes, and onDraw needs it.
        centerX = width / 2
        centerY = height / 2
    }
}
