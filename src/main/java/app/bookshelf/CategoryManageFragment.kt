/*
 * Shows a small panel with a title and a close icon, and forwards closing to a host that
 * implements CloudShelfListener. Both a tap on the icon and an inset-driven close call
 * onItemMenuClick with position -1.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.listener.CloudShelfListener
import com.beldedex.neatreader.r2.main.R
import dialog.InsetsFragment
import com.beldedex.neatreader.r2.nrshared.R as SharedR

class CategoryManageFragment : InsetsFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): CategoryManageFragment {
            val args = Bundle()
            return CategoryManageFragment().apply { arguments = args }
        }
    }

    private lateinit var closeIv: ImageView
    private lateinit var titleTv: TextView

    private var categoryActionListener: CloudShelfListener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host does not implement CloudShelfListener.
        categoryActionListener = context as CloudShelfListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_category_unlogin, container, false)
        bindViews(v)
        return v
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared where onAttach set it, so a view made again while attached still reaches the host.
        categoryActionListener = null
    }

    private fun bindViews(v: View) {
        closeIv = v.findViewById(R.id.iv_close)
        titleTv = v.findViewById(R.id.tv_title)
        titleTv.setText(SharedR.string.cat_manage)

        // The icon is the only view given this listener, so onClick always receives closeIv.
        closeIv.setOnClickListener(this)
    }

    override fun onClick(v: View) {
     categoryActionListener?.onItemMenuClick(v, -1)
    }

    override fun shouldApplyInsets(): Boolean {
        // Passes closeIv, so the host gets the same view as it does from a tap on the icon; always
        // returns true.
        categoryActionListener?.onItemMenuClick(closeIv, -1)
        return true
    }
}
