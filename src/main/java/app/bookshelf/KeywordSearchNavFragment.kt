/*
 * Shows a small keyword-search navigator whose four views (next, previous, search and the
 * surrounding row) all report clicks to the hosting reader activity. onAttach takes the activity
 * as the listener, onCreateView binds the views and registers this fragment as their click
 * listener, and onClick forwards the clicked view unchanged. onDetach drops the listener, so
 * clicks after that are ignored.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import dialog.InsetsFragment

class KeywordSearchNavFragment : InsetsFragment(), View.OnClickListener {
	private var navListener: NavButtonListener? = null
	private lateinit var nextResultButton: ImageButton
	private lateinit var previousResultButton: ImageButton
	private lateinit var keywordSearchButton: ImageButton
	private lateinit var keywordNavLayout: LinearLayout

	private fun bindViews(view: View) {
		nextResultButton = view.findViewById(R.id.iv_next_result)
		previousResultButton = view.findViewById(R.id.iv_previous_result)
		keywordSearchButton = view.findViewById(R.id.iv_keyword_search)
		keywordNavLayout = view.findViewById(R.id.ll_keyword_nav)
	}

	private fun setClickListeners() {
		nextResultButton.setOnClickListener(this)
		previousResultButton.setOnClickListener(this)
		keywordSearchButton.setOnClickListener(this)
		// The row itself is clickable too, so taps between the buttons reach the listener with the
		// layout as the view.
		keywordNavLayout.setOnClickListener(this)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host must be a BookReaderActivity, otherwise this cast throws ClassCastException on
		// attach.
		this.navListener = context as BookReaderActivity
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val view = inflater.inflate(R.layout.fragment_keyword_search_navigator, container, false)
		bindViews(view)
		setClickListeners()
		return view
	}

	override fun onDetach() {
		super.onDetach()
		// Dropped on detach so no activity reference outlives the attachment.
		navListener = null
	}

	override fun onClick(view: View) {
		navListener?.onNavButtonClick(view)
	}

	/**
	 * Hands the listener null rather than a view, so it can tell this call from a button click,
	 * and returns true.
	 */
	override fun shouldApplyInsets(): Boolean {
		navListener?.onNavButtonClick(null)
		return true
	}

	interface NavButtonListener {

		fun onNavButtonClick(view: View?)
	}

	companion object {
		fun newInstance(): KeywordSearchNavFragment {
			val args = Bundle()
			val fragment = KeywordSearchNavFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
