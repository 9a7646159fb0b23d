/*
 * Supplies the pages of an onboarding ViewPager: instantiateItem inflates one page per position,
 * fills it with image and text resources, and attaches it to the pager, while destroyItem detaches
 * it again. Positions 0 to 2 share one layout filled by bindIntroPage, and every later position
 * shows a final page with confirm and cancel buttons. The page view itself is the key object
 * returned to the pager, which is why isViewFromObject compares the view with that object. Clicks
 * on skip, confirm and cancel all arrive at onClick and go on to the listener given at
 * construction.
 */
package app.category

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.models.Orientation

/**
 * 应用引导页适配器
 */
class IntroPagerAdapter(
    private val context: Context,
    private val pageCount: Int,
    private val onClickListener: View.OnClickListener // 初始化时传入点击事件监听器
) : PagerAdapter(), View.OnClickListener {

    // 按比例调整内容视图
    private fun setViewWidths(context: Context, vararg views: View) {
        // The context must be an Activity or this cast throws, so the adapter has to be created
        // with an Activity as its context.
        val activity = context as Activity
        // On screens not judged large, the widths from the layout XML are left untouched.
        if (DeviceUtils.isLargeScreen(activity)) {
            val ratio = 2
            val ratio2 = 3
            val windowDisplay = DeviceUtils.getDisplayMetrics(activity)
            for (view in views) {
                // Each view must sit in a LinearLayout, since its layout params are cast to that
                // type.
                val lp = view.layoutParams as LinearLayout.LayoutParams
                // Buttons get a third of the window width in landscape and half otherwise, and
                // other views always get half. For a 1200 px wide window, the message is 600, and
                // buttons are 400 in landscape or 600 in portrait.
                if (view is Button) {
                    if (DeviceUtils.getOrientation(context)
                        == Orientation.LANDSCAPE.value
                    ) {
                        lp.width = windowDisplay.widthPixels / ratio2
                    } else {
                        lp.width = windowDisplay.widthPixels / ratio
                    }
                } else {
                    lp.width = windowDisplay.widthPixels / ratio
                }
                // Setting the params again makes the view take the new width on its next layout
                // pass.
                view.setLayoutParams(lp)
            }
        }
    }

    private fun bindIntroPage(
        imageView: ImageView,
        titleView: TextView,
        subtitleView: TextView,
        messageView: TextView,
        index: Int
    ) {
        val resIcon: Int
        val resTitle: Int
        val resSubtitle: Int
        val resMessage: Int
        // Indices 0 and 1 pick their own resources, and any other index, including 2, falls back
        // to the third set.
        when (index) {
            0 -> {
                resIcon = R.drawable.intro1
                resTitle = com.beldedex.neatreader.r2.nrshared.R.string.intro1_title
                resSubtitle = com.beldedex.neatreader.r2.nrshared.R.string.intro1_subtitle
                resMessage = com.beldedex.neatreader.r2.nrshared.R.string.intro1_message
            }
            1 -> {
                resIcon = R.drawable.intro2
                resTitle = com.beldedex.neatreader.r2.nrshared.R.string.intro2_title
                resSubtitle = com.beldedex.neatreader.r2.nrshared.R.string.intro2_subtitle
                resMessage = com.beldedex.neatreader.r2.nrshared.R.string.intro2_message
            }
            else -> {
                resIcon = R.drawable.intro3
                resTitle = com.beldedex.neatreader.r2.nrshared.R.string.intro3_title
                resSubtitle = com.beldedex.neatreader.r2.nrshared.R.string.intro3_subtitle
                resMessage = com.beldedex.neatreader.r2.nrshared.R.string.intro3_message
            }
        }
        imageView.setImageResource(resIcon)
        titleView.setText(resTitle)
        subtitleView.setText(resSubtitle)
        messageView.setText(resMessage)
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun getCount(): Int {
        return this.pageCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val introView: View
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Positions 0, 1 and 2 use the shared intro layout, and every position from 3 up, if
        // pageCount allows it, builds the same final page.
        when (position) {
            0, 1, 2 -> {
                introView = inflater.inflate(R.layout.layout_intro_1, null)
                val icon = introView.findViewById<ImageView>(R.id.iv_icon)
                val title = introView.findViewById<TextView>(R.id.tv_title)
                val subtitle = introView.findViewById<TextView>(R.id.tv_subtitle)
                val message = introView.findViewById<TextView>(R.id.tv_message)
                val skip = introView.findViewById<TextView>(R.id.tv_skip)
                setViewWidths(context, message)
                bindIntroPage(icon, title, subtitle, message, position)
                // The skip link goes through this adapter's onClick rather than straight to the
                // outer listener.
                skip.setOnClickListener(this)
            }
            else -> {
                introView = inflater.inflate(R.layout.layout_intro_2, null)
                val icon = introView.findViewById<ImageView>(R.id.iv_icon)
                val title = introView.findViewById<TextView>(R.id.tv_title)
                val message = introView.findViewById<TextView>(R.id.tv_message)
                val confirm = introView.findViewById<Button>(R.id.btn_confirm)
                val cancel = introView.findViewById<Button>(R.id.btn_cancel)

                icon.setImageResource(R.drawable.intro4)

                setViewWidths(context, message, confirm, cancel)

                title.setText(com.beldedex.neatreader.r2.nrshared.R.string.intro4_title)
                message.setText(com.beldedex.neatreader.r2.nrshared.R.string.intro4_message)

                confirm.setOnClickListener(this)
                cancel.setOnClickListener(this)
            }
        }
        (container as ViewPager).addView(introView, 0)
        return introView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun onClick(view: View) {
        // The clicked view is passed on unchanged, so the outer listener decides what each button
        // does.
        onClickListener.onClick(view)
    }

}
