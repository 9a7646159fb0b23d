/*
 * A span that passes each click on its text to the given listener. After the base link style is
 * applied, it recolors the text and removes the underline.
 */
package decoration

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.annotation.ColorInt

/**
 * 设置ClickableSpan的点击事件
 */
class ClickableTextSpan(@ColorInt private val textColor: Int,
                        private val listener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = textColor
        ds.isUnderlineText = false
    }
}
