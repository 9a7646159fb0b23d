/*
 * Shows a progress bar with a centered "size MB / MAX G" label drawn over it. setProgressText
 * builds the label from a megabyte count and turns that count into a percentage of MAX gigabytes,
 * which becomes the bar's progress; onDraw then paints the bar and the label.
 */
package com.beldedex.neatreader.r2.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.LogUtils
import compat.ContextColors
import kotlin.math.roundToInt

@SuppressLint("AppCompatCustomView")
class TextProgressBar : ProgressBar {

    private lateinit var mPaint: Paint
    private var progressText = ""
    private val textBounds = Rect()


    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        mPaint = Paint().apply {
            isAntiAlias = true
            color = ContextColors.getColor(context, R.color.gray1)
            textSize = 28f
        }
        // Starts the label at "0.0MB / 10G" and the bar at 0.
        setProgressText(0f)
    }

    @Synchronized
    @Override
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.getTextBounds(progressText, 0, progressText.length, textBounds)//计算文字高度和宽度

        // Centers the text horizontally: with width 300 and bounds centered at x 60, the text
        // starts at x 90.
        val textX: Int = width / 2 - textBounds.centerX()

        // drawText treats y as the baseline, so the text sits just above the vertical middle.
        val textY: Int = height / 2
        canvas.drawText(progressText, textX.toFloat(), textY.toFloat(), mPaint)
    }

    @Override
    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
    }

    /**
     * 设置显示的文字
     * @param progress 当前进度
     */
    fun setProgressText(progress: Float) {
        // The Float is formatted by %s, so 512f shows as "512.0MB / 10G".
        progressText = String.format("%sMB / %sG", progress, MAX)
        // MAX is in gigabytes, so the total in megabytes is MAX * 1024 = 10240. Then 512f gives
        // 5.0 before roundToInt.
        val percent = (progress / (MAX.toFloat() * 1024) * 100).roundToInt()
        LogUtils.log("进度测试", percent.toString())
        // The percentage fits a ProgressBar left at its default max of 100.
        setProgress(percent)
    }

    companion object {
        const val MAX = 10
    }
}
