/*
 * Collects a category name and one of a row of color radio buttons, either to edit an existing
 * category or to create a new one, and hands both to the CategoryEditCallback when the confirm
 * button is pressed. newInstance puts the starting color index and name into the arguments.
 * initView reads them into the views that onCreateView inflates, so it depends on the binding
 * being set there first. onStart sizes, dims and animates the window, and a touch listener on the
 * decor view hides the soft keyboard when a touch lands outside the dialog.
 */
package app.dialog

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import app.databinding.CategoryEditDialogBinding
import app.listener.CategoryEditCallback
import app.listener.ClickListener
import app.reader.util.DeviceUtils
import app.reader.util.ToastHelper
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.tintDrawableByCategory
import compat.ContextColors
import dialog.BaseDialogFragment
import com.beldedex.neatreader.r2.main.R as MainR

class CategoryEditDialog: BaseDialogFragment() {

    /**
     * Receives the 1-based color index and the entered name; this class does not close the dialog
     * after calling it.
     */
    var callback: CategoryEditCallback? = null

    private lateinit var binding: CategoryEditDialogBinding

    /**
     * Starts at 0 and keeps its last value, so 0 is sent if no color button is checked.
     */
    private var colorIndex = 0

    override fun initView(view: View) {
        getArguments()?.run {
            // An index of -1 means create mode: the title changes and the first color is
            // preselected. Any other value is used as a 0-based child index and must point at an
            // existing button, or the cast below fails.
            var initialColorIndex = getInt(COLOR_IDX, 0)

            if (initialColorIndex == -1) {
                binding.titleText.setText(R.string.create_category)
                initialColorIndex = 0
            }

            // A missing or null name becomes an empty string.
            val categoryName = getString(CATEGORY_NAME, "")

            binding.categoryEditText.apply {
                setText(categoryName)
                // The cursor moves to the end only for names of 20 characters or fewer; longer
                // names keep the default cursor position.
                if (categoryName.length <= 20) {
                    setSelection(categoryName.length)
                }
            }

            val checkboxInTheInitPosition = binding.colorGroup.getChildAt(initialColorIndex) as RadioButton
            checkboxInTheInitPosition.isChecked = true


            for (i in 0 until binding.colorGroup.childCount) {

                val drawable = ContextColors.getDrawable(requireContext(), MainR.drawable.cat_edit_cbx_selector_gray)!!
                // Children are 0-based but category colors start at 1, so child 0 shows color 1.
                drawable.tintDrawableByCategory(requireContext(), i + 1) // +1 offset
                binding.colorGroup.getChildAt(i)?.background = drawable
            }

        }

        setupTouchOutside()
        setConfirmClickListener()
    }

    private fun setConfirmClickListener() {
        binding.editButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // An empty name is rejected with a toast and the callback is not called. Otherwise
                // every button is scanned and the last checked one sets the color, with child i
                // giving index i + 1; e.g. the third button yields 3.
                val categoryName = binding.categoryEditText.text.toString()

                if (categoryName.isEmpty()) {
                    ToastHelper.getInstance().show(context, getString(R.string.category_name_alert))
                } else {
                    for (i in 0 until binding.colorGroup.childCount) {
                        val checkbox = binding.colorGroup.getChildAt(i) as RadioButton
                        if (checkbox.isChecked) {
                            colorIndex = i + 1
                        }
                    }

                    KeyboardUtils.hideKeyboard(binding.categoryEditText)
                    callback?.onCategoryEdited(colorIndex, categoryName)
                }
            }
        })
    }

    override fun initData() {
        setStyle(STYLE_NO_TITLE, MainR.style.input_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists when onCreateView runs, so these calls reach it, and the
        // no-title feature is requested before any content is set.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = CategoryEditDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {
        private const val COLOR_IDX = "COLOR_IDX"
        private const val CATEGORY_NAME = "CATEGORY_NAME"

        fun newInstance(colorIndex: Int, categoryName: String?): CategoryEditDialog {
            val args = Bundle().apply {
                putInt(COLOR_IDX, colorIndex)
                putString(CATEGORY_NAME, categoryName)
            }
            return CategoryEditDialog().apply { arguments = args }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setDialogSizeWithHeight(0.424f, ViewGroup.LayoutParams.WRAP_CONTENT, 0.67f, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window ?: return

        val layoutParams = window.attributes

        // Same sizing as the alert dialog: large screens use 0.424 and 0.67 of the width, others
        // 90%.
        activity?.run {
            val displayMetrics = DeviceUtils.getDisplayMetrics(this)
            if (DeviceUtils.isLargeScreen(this)) {
                val horizontalRatio = 0.424f
                val secondaryRatio = 0.670f
                val width = (displayMetrics.widthPixels * horizontalRatio).toInt()
                val secondaryWidth = (displayMetrics.widthPixels * secondaryRatio).toInt()
                DeviceUtils.applyDialogSize(this, window, width, ViewGroup.LayoutParams.WRAP_CONTENT, secondaryWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                val width = (displayMetrics.widthPixels * 0.9).toInt()
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        layoutParams.dimAmount = 0.3f
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.setWindowAnimations(MainR.style.dim_anim)
    }

    private fun setupTouchOutside() {
        dialog?.window?.run {
            val rootView = decorView
            // Returning false lets the touch go on to the dialog's normal handling, so an outside
            // tap can still cancel the dialog as set in onCreateView.
            rootView.setOnTouchListener { _, event ->
                hideKeyboardOnOutsideTouch(rootView, event)
            }
        }
    }

    // Hides the keyboard when a touch starts outside the dialog window.
    private fun hideKeyboardOnOutsideTouch(rootView: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideView(requireContext(), event, rootView)) {
                KeyboardUtils.hideKeyboard(binding.categoryEditText)
            }
        }
        return false
    }

    private fun isTouchOutsideView(context: Context, event: MotionEvent, view: View): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()

        val slop: Int = ViewConfiguration.get(context).scaledWindowTouchSlop
        // Coordinates are relative to the view, with a slop margin. With slop 16 and width 900, x
        // = -10 counts as inside, while x = -20 or x = 917 count as outside.
        return x < -slop || y < -slop || x > view.width + slop || y > view.height + slop
    }

}
