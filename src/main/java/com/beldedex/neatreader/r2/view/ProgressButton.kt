/*
 * Draws a button whose background fills in proportion to a 0–100 progress value and can show that
 * value as its text. Styled attributes read at construction set the fill color, corner radius,
 * fill direction and whether the number and fill are shown. Callers push values through
 * setProgress, which updates the text and may swap in a progress background, then asks for a
 * redraw; onDraw sizes and paints the fill. When the fill reaches its end the button is marked
 * finished and ignores further progress until reset restores the normal background and clears the
 * state.
 */
package com.beldedex.neatreader.r2.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.utils.LogUtils
import compat.ContextColors

class ProgressButton : AppCompatButton {
    private var autoIncrement: Boolean = false
    private var showProgressAnim: Boolean = false
    private var alphaEnabled: Boolean = false
    private var baseIndex: Int = 0
    private var cornerRadius: Float = 0.toFloat()
    /**
     * Set in onDraw when the fill reaches its end; while true, setProgress ignores new values and
     * onDraw paints no fill, until reset clears it.
     */
    private var finished: Boolean = false
    private var stopped: Boolean = false
    private var isIdle: Boolean = false
    private var showProgressNum: Boolean = false
    private var progressDrawable: GradientDrawable? = null
    private var normalBackground: Drawable? = null
    private var progressBackground: Drawable? = null
    private var progress: Int = 0
    /**
     * 0 fills from the left edge towards the right; any other value fills from the right edge
     * towards the left.
     */
    private var progressDirection: Int = 0
    private val maxProgress: Int = 100

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(context, attrs)
    }

    private fun loadNormalDrawable(context: Context, typedArray: TypedArray): Drawable? {
        return ContextColors.getDrawable(context, typedArray.getResourceId(R.styleable.ProgressButton_normalBackgroundDrawable, R.drawable.rect_progressbg))
    }

    private fun loadProgressDrawable(context: Context, typedArray: TypedArray): Drawable? {
        val progressRID = typedArray.getResourceId(R.styleable.ProgressButton_progressBackgroundDrawable, -1)

        if (progressRID != -1) {
            return ContextColors.getDrawable(context, progressRID)
        } else {
            return null
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        // mutate() gives this button its own drawable state, so the later setColor and alpha calls
        // do not change other users of the same resource; the cast needs rect_progress to inflate
        // to a GradientDrawable.
        progressDrawable = ContextColors.getDrawable(context, R.drawable.rect_progress)!!.mutate() as GradientDrawable
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton)

        try {
            normalBackground = loadNormalDrawable(context, typedArray)
            progressBackground = loadProgressDrawable(context, typedArray)
            // Used only when the layout does not set buttonCornerRadius.
            val defaultCorner = resources.getDimension(R.dimen.corner_radius)

            cornerRadius = typedArray.getDimension(R.styleable.ProgressButton_buttonCornerRadius, defaultCorner)
            showProgressNum = typedArray.getBoolean(R.styleable.ProgressButton_showProgressNum, true)

            val defaultColor = ContextColors.getColor(context, com.beldedex.neatreader.r2.nrshared.R.color.white)
            val progressColor = typedArray.getColor(R.styleable.ProgressButton_progressColor, defaultColor)
            progressDrawable?.setColor(progressColor)

            showProgressAnim = typedArray.getBoolean(R.styleable.ProgressButton_showProgressAnim, false)

            progressDirection = typedArray.getInt(R.styleable.ProgressButton_progressDirection, 0)
            alphaEnabled = typedArray.getBoolean(R.styleable.ProgressButton_isAlpha, false)

            // Alpha runs from 0 to 255, so 100 leaves the fill partly transparent.
            if (alphaEnabled) {
                progressDrawable?.alpha = 100
            }
        } finally {
            typedArray.recycle()
        }

        finished = false
        stopped = true
        isIdle = false
        // The button starts showing the normal background, with no progress drawn until
        // setProgress is called.
        setBackgroundCompat(normalBackground)
    }

    /**
     * Assigning a background can apply the drawable's own padding, so the current padding is saved
     * first and restored afterwards to keep the text position.
     */
    private fun setBackgroundCompat(drawable: Drawable?) {
        val pL = paddingLeft
        val pT = paddingTop
        val pR = paddingRight
        val pB = paddingBottom
        background = drawable
        setPadding(pL, pT, pR, pB)
    }

    /**
     * Brings the button back to its constructed state, so that setProgress and onDraw act again
     * after a finished fill.
     */
    fun reset() {
        setBackgroundCompat(normalBackground)
        finished = false

        stopped = true
        isIdle = false
        progress = 0
        autoIncrement = false
    }

    fun isAutoIncrement(): Boolean {
        return autoIncrement
    }

    fun getProgress(): Int {
        return progress
    }

    override fun onDraw(canvas: Canvas) {
        // With baseIndex at 0, the fill is painted only for progress 1..100 and only until the
        // button is finished.
        if (baseIndex + 1 <= progress && progress <= maxProgress && !finished) {
            // Example: progress 40 on a 200 px wide button gives ratio 0.4 and a fill 80 px wide,
            // at 0..80 for direction 0 and at 120..200 otherwise.
            val ratio = progress.toFloat() / maxProgress

            if (showProgressAnim) {
                val width = measuredWidth * ratio
                LogUtils.log("测试进度", width.toString() + "")
                if (progressDirection == 0) {  //进度顺时针
                    progressDrawable?.setBounds(0, 0, width.toInt(), measuredHeight)
                } else {//进度逆时针
                    progressDrawable?.setBounds(measuredWidth - width.toInt(), 0, measuredWidth, measuredHeight)
                }
                progressDrawable?.draw(canvas)
            }

            // At full progress the fill drawable becomes the whole background and the button is
            // marked finished, which locks out later setProgress calls.
            if (progress == maxProgress && progressDirection == 0) {

                if (showProgressAnim) {
                    setBackgroundCompat(progressDrawable)
                }

                finished = true
            } else if (progress == 0 && progressDirection == 1) {

                if (showProgressAnim) {
                    setBackgroundCompat(progressDrawable)
                }

                finished = true
            }
        }

        super.onDraw(canvas)
    }

    fun setAutoIncrement(autoIncrement: Boolean) {
        this.autoIncrement = autoIncrement
    }

    fun setNormalDrawable(context: Context, resID: Int) {
        this.normalBackground = ContextColors.getDrawable(context, resID)
        setBackgroundCompat(normalBackground)
    }

    fun setOnStateListener(onStateListener: OnStateListener) {
        // The listener is currently ignored.
    }

    /**
     * A finished button drops the value; otherwise it is stored unclamped, so values outside
     * 1..100 are kept but paint no fill.
     */
    fun setProgress(progress: Int) {
        if (!finished) {
            this.progress = progress
            if (showProgressNum) {
                text = context.getString(com.beldedex.neatreader.r2.nrshared.R.string.progress, this.progress)
            }

            if (showProgressAnim && progressBackground != null) {
                setBackgroundCompat(this.progressBackground!!)
            }
            // postInvalidate schedules the redraw through the UI thread, so this can be called
            // from a worker thread reporting progress.
            postInvalidate()
        }
    }

    /**
     * 进度顺逆时针,0默认顺时针
     *
     * @param progressDirection 给0为顺时针，其它为逆时针
     */
    fun setProgressDirection(progressDirection: Int) {
        this.progressDirection = progressDirection
    }

    fun setStop(stopped: Boolean) {
        this.stopped = stopped
        invalidate()
    }

    interface OnStateListener {

    }
}
