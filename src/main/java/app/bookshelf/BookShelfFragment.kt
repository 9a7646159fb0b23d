package app.bookshelf

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.category.PickerDialog
import app.dialog.ReaderDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import h1.c_2
import kotlin.jvm.internal.Ref

/**
 * Dismisses the dialog once the sheet is dragged or flung fully hidden.
 */
class BottomSheetDismissCallback(private val dialog: ReaderDialog) : BottomSheetBehavior.BottomSheetCallback() {
	override fun onStateChanged(bottomSheet: View, newState: Int) {
		if (newState == BottomSheetBehavior.STATE_HIDDEN) {
			dialog.dismiss()
		}
	}
	override fun onSlide(bottomSheet: View, slideOffset: Float) { }
}

/**
 * Writes the picked value into the caller's shared ref and mirrors the picker's enabled flag onto
 * the button.
 */
class SelectionCallback(private val selected: Ref.IntRef, private val button: Button) : PickerDialog.SelectionListener {
	override fun onValueChanged(element: Int, enabled: Boolean) {
		selected.element = element
		button.isEnabled = enabled
	}
}

/**
 * Sets the flag when a scroll starts settling and acts on it at idle. A drag that stops without a
 * fling never triggers the idle call.
 */
class ChapterScrollListener(private val scrolled: Ref.BooleanRef, private val owner: BookShelfFragment) : RecyclerView.OnScrollListener() {
	override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
		super.onScrollStateChanged(recyclerView, newState)
		when (newState) {
			RecyclerView.SCROLL_STATE_IDLE -> {
				// Skipped while the activity is finishing.
				if (scrolled.element) owner.activity?.takeIf { !it.isFinishing }?.let {
					c_2.u(it).v()
				}
				scrolled.element = false
			}
			RecyclerView.SCROLL_STATE_SETTLING -> {
				scrolled.element = true
				owner.context?.let {
					c_2.t(it).u()
				}
			}
		}
	}
}
