/*
 * Lists categories in a scrolling picker with one row marked as selected, and reports either a row
 * choice or a tap on the manage title to the host's ItemTouchListener. newInstance stores the
 * category list and the starting position in the arguments. onCreateView inflates the binding and
 * loads both, and initView then builds the adapter from them. The two events are told apart by the
 * view passed on: a row choice arrives with a new View carrying rv_category_select, and a title
 * tap arrives with the title view itself.
 */
package app.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.category.CategoryPickerAdapter
import app.databinding.CategorySelectionDialogBinding
import app.listener.ItemTouchListener
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.CategoryNode
import dialog.BaseDialogFragment

class CategoryPickerDialog: BaseDialogFragment(), View.OnClickListener, CategoryPickerAdapter.OnCategorySelectListener {

    var listener: ItemTouchListener? = null
    private var selectedPosition = 0
    private lateinit var categoryList: ArrayList<Parcelable>
    /**
     * Null outside the view's lifetime; the safe calls make any use after onDestroyView do
     * nothing.
     */
    private var binding: CategorySelectionDialogBinding? = null

    override fun initView(view: View) {
        val context = requireContext()

        val layoutManager = LinearLayoutManager(context)
        binding?.categoryList?.layoutManager = layoutManager

        // Only CategoryNode entries reach the adapter, so positions count within that filtered
        // list, not within the list given to newInstance.
        val categoryAdapter = CategoryPickerAdapter(context, categoryList.filterIsInstance<CategoryNode>(), selectedPosition, this)
        binding?.categoryList?.adapter = categoryAdapter
        binding?.categoryList?.scrollToPosition(selectedPosition)

        binding?.manageTitleText?.setOnClickListener(this)
    }

    override fun initData() {
        setStyle(STYLE_NO_TITLE, R.style.common_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CategorySelectionDialogBinding.inflate(inflater, container, false)

        loadArguments()
        return requireNotNull(binding).root
    }

    private fun loadArguments() {
        // Without arguments the list is empty and the position is 0; getInt also returns 0 when
        // the key is missing.
        categoryList = arguments?.getParcelableArrayList<Parcelable>(CATEGORY_DATA)?: ArrayList()
        selectedPosition = arguments?.getInt(EXTRA_POSITION) ?: 0
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onCategorySelected(position: Int) {
        val view = View(context).apply {
            id = R.id.rv_category_select
        }
        listener?.onItemTouch(view, position)
    }

    override fun onClick(v: View) {
        // Sends the position from the arguments, which no row choice changes.
        listener?.onItemTouch(v, selectedPosition)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Same four ratios as the large-screen branch of resizePickerWindow.
        setDialogSize(0.424f, 0.700f, 0.670f, 0.500f)
    }

    private fun resizePickerWindow(window: Window) {
        activity?.run {
            val displayMetrics = DeviceUtils.getDisplayMetrics(this)
            if (DeviceUtils.isLargeScreen(this)) {
                val horizontalRatio = 0.424f
                val verticalRatio = 0.700f
                val nmrHorizontalRatio = 0.670f
                val nmrVerticalRatio = 0.500f
                // E.g. a 2000 × 1200 px large screen gives 848 × 840 px, and 1340 × 600 px for the
                // secondary size.
                val width = (displayMetrics.widthPixels * horizontalRatio).toInt()
                val height = (displayMetrics.heightPixels * verticalRatio).toInt()
                val nmrWidth = (displayMetrics.widthPixels * nmrHorizontalRatio).toInt()
                val nmrHeight = (displayMetrics.heightPixels * nmrVerticalRatio).toInt()
                DeviceUtils.applyDialogSize(this, window, width, height, nmrWidth,
                nmrHeight)
            } else {
                // Smaller screens use 90% × 70%, e.g. 972 × 1638 px on a 1080 × 2340 px screen.
                val width = (displayMetrics.widthPixels * 0.9).toInt()
                val height = (displayMetrics.heightPixels * 0.7).toInt()
                window.setLayout(width, height)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Gravity and dim are set on this attributes object, which is written back after resizing.
        val lp = dialog?.window?.attributes ?: return
        lp.gravity = Gravity.CENTER
        dialog?.window?.also {
            resizePickerWindow(it)
        }
        lp.dimAmount = 0.3f
        dialog?.window?.attributes = lp
        dialog?.window?.setWindowAnimations(R.style.dim_anim)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Dropping the listener stops reports from reaching the host once the picker closes.
        listener = null
        super.onDismiss(dialog)
    }

    companion object {
        const val CATEGORY_DATA = "CATEGORY_DATA"
        const val EXTRA_POSITION = "SELECTED_POSITION"

        fun newInstance(categoryList: ArrayList<Parcelable>, selectedPosition: Int): CategoryPickerDialog {
            val args = Bundle()
            args.putInt(EXTRA_POSITION, selectedPosition)
            args.putParcelableArrayList(CATEGORY_DATA, categoryList)
            val fragment = CategoryPickerDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
