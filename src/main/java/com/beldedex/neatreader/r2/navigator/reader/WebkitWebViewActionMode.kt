package com.beldedex.neatreader.r2.navigator.reader

import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View

/**
 * An action mode that shows nothing: text selection in the reader opens the app's own selection
 * menu, so the system's copy/paste bar is replaced by this.
 */
class WebkitWebViewActionMode : ActionMode() {
    override fun setTitle(title: CharSequence?) {}
    override fun setTitle(resId: Int) {}
    override fun setSubtitle(subtitle: CharSequence?) {}
    override fun setSubtitle(resId: Int) {}
    override fun setCustomView(view: View?) {}
    override fun invalidate() {}
    override fun finish() {}
    override fun getMenu(): Menu? = null
    override fun getTitle(): CharSequence? = null
    override fun getSubtitle(): CharSequence? = null
    override fun getCustomView(): View? = null
    override fun getMenuInflater(): MenuInflater? = null
}
