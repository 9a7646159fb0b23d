/*
 * Shows a centered popup whose picture, title, message and two button labels are picked from an
 * integer type passed in the arguments, with one layout serving every case. newInstance stores the
 * type, onCreateView inflates the binding, and initView then fills it and sizes the buttons.
 * Tapping confirm notifies the caller's listener and then dismisses; tapping cancel only
 * dismisses. onDismiss passes the event to the dismiss listener and clears both listeners. onStart
 * sizes the window as fractions of the screen, which differ between tablets and phones.
 */
package app.dialog

import android.content.DialogInterface
import android.content.DialogInterface.OnDismissListener
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import app.databinding.DialogFeatureUnavailableBinding
import app.reader.util.DensityUtils
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class UnavailableDialog : BaseDialogFragment(), OnClickListener {
    /**
     * Both listeners are optional and are set by the caller after construction; onDismiss resets
     * both to null.
     */
    private var confirmListener: OnClickListener? = null
    private var dismissListener: OnDismissListener? = null
    /**
     * Non-null only between onCreateView and onDestroyView, so view work must happen within that
     * window.
     */
    private var binding: DialogFeatureUnavailableBinding? = null

    companion object {
        const val TAG: String = "UNAVAILABLE_DIALOG"
        const val EXTRA_DIALOG_TYPE: String = "DIALOG_TYPE"

        const val TYPE_SETTING: Int = 0
        const val TYPE_LOGIN_FREE: Int = 1
        const val TYPE_UNLOGIN: Int = 2
        const val TYPE_GOOGLE_PLAY_SERVICE: Int = 3
        const val TYPE_PDF: Int = 4

        /**
         * The type goes into the arguments Bundle rather than a field, so initView can read it
         * back when the fragment is recreated.
         */
        fun newInstance(type: Int): UnavailableDialog {
            val bundle = Bundle()
            bundle.putInt(EXTRA_DIALOG_TYPE, type)
            val fragment = UnavailableDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        // Bundle.getInt returns 0 for a missing key, which is TYPE_SETTING, so a missing or absent
        // Bundle both fall back to the settings layout.
        val type = arguments?.getInt(EXTRA_DIALOG_TYPE) ?: TYPE_SETTING
        // A value other than 0 to 4 matches no branch, so the views keep whatever the inflated
        // layout holds.
        when (type) {
            TYPE_LOGIN_FREE -> {
                binding?.ivIndicator?.setBackgroundResource(R.drawable.unavail_free)
                binding?.tvTitle?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_title)
                binding?.tvMessage?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_message_free)
                binding?.tvConfirm?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_confirm)
                binding?.tvCancel?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_close)
            }

            TYPE_GOOGLE_PLAY_SERVICE -> {
                binding?.ivIndicator?.setBackgroundResource(R.drawable.unavail_google)
                binding?.tvTitle?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_google_title)
                binding?.tvMessage?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_google_message)
                // Only this type widens the confirm button, with 70 dp left and right and 6 dp top
                // and bottom, converted to pixels for the current density.
                binding?.tvConfirm?.setPadding(
                    DensityUtils.dpToPx(context!!, 70f).toInt(),
                    DensityUtils.dpToPx(context!!, 6f).toInt(),
                    DensityUtils.dpToPx(context!!, 70f).toInt(),
                    DensityUtils.dpToPx(context!!, 6f).toInt()
                )
                binding?.tvConfirm?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_google_confirm)
                binding?.tvCancel?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_close)
            }

            TYPE_PDF -> {
                binding?.ivIndicator?.setBackgroundResource(R.drawable.unavail_pdf_instruction)
                binding?.tvTitle?.setText(com.beldedex.neatreader.r2.nrshared.R.string.pdf_reader_title)
                binding?.tvMessage?.setText(com.beldedex.neatreader.r2.nrshared.R.string.pdf_reader_content)
                binding?.tvConfirm?.setText(com.beldedex.neatreader.r2.nrshared.R.string.pdf_reader_confirm)
                binding?.tvCancel?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_close)
            }

            TYPE_SETTING, TYPE_UNLOGIN -> {
                binding?.ivIndicator?.setBackgroundResource(R.drawable.unavail_unlogin)
                binding?.tvTitle?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_setting_title)
                binding?.tvMessage?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_setting_message)
                binding?.tvConfirm?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_setting_confirm)
                binding?.tvCancel?.setText(com.beldedex.neatreader.r2.nrshared.R.string.unavail_close)
            }
        }


        // requireNotNull throws if the binding has not been inflated yet, so this must run after
        // onCreateView.
        val activity = requireActivity()
        val metrics = DeviceUtils.getDisplayMetrics(activity)
        // Each button gets a width of a quarter of the screen width: a 1080 px screen gives (1080
        // * 0.5).toInt() = 540, then 540 / 2 = 270 px per button.
        DeviceUtils.setViewsWidth(
            requireActivity(),
            arrayOf<View>(requireNotNull(binding).tvConfirm, requireNotNull(binding).tvCancel),
            (metrics.widthPixels * 0.5).toInt() / 2, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        binding?.tvConfirm?.setOnClickListener(this)
        binding?.tvCancel?.setOnClickListener(this)
    }

    override fun initData() {
        // Sets a style with no title bar and the shared common_dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.common_dialog)
    }

    fun setConfirmListener(listener: OnClickListener?) {
        this.confirmListener = listener
    }

    fun setDismissListener(listener: OnDismissListener?) {
        this.dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Lets a touch outside the window dismiss it, which also reaches onDismiss and so the
        // dismiss listener.
        dialog?.setCanceledOnTouchOutside(true)
        this.binding = DialogFeatureUnavailableBinding.inflate(inflater, container, false)
        return requireNotNull(binding).getRoot()
    }

    override fun onDestroyView() {
        // Drops the binding so the destroyed view tree is not retained by the fragment.
        binding = null
        super.onDestroyView()
    }

    override fun onClick(view: View) {
        // The confirm listener fires only for tv_confirm; any click reaching here dismisses the
        // dialog afterwards.
        if (view.getId() == R.id.tv_confirm) {
            confirmListener?.onClick(view)
        }
        dismissDialog()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the same fractions that onStart uses on tablets: 0.424 and 0.7 for size, 0.67 and
        // 0.5 for padding.
        setDialogSize(0.424f, 0.7f,  0.67f, 0.5f)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The caller is notified first; the listeners are then cleared so they are not held or
        // called again after this dialog closes.
        dismissListener?.onDismiss(dialog)
        setConfirmListener(null)
        setDismissListener(null)
        super.onDismiss(dialog)
    }
    override fun onStart() {
        super.onStart()
        // Without a window there is nothing to size or style, so the method stops here.
        val window = dialog?.window ?: return
        val params = window.attributes
        params.gravity = Gravity.CENTER

        val activity = activity
        if (activity != null) {
            val metrics = DeviceUtils.getDisplayMetrics(activity)

            // On a tablet of 2000 by 1200 px this gives an 848 by 840 px dialog, with padding
            // values of 1340 and 600 px.
            if (DeviceUtils.isTablet(activity)) {
                val width = metrics.widthPixels
                val height = metrics.heightPixels
                val horizontalPadding = width * 0.67f
                val verticalPadding = height * 0.5f

                val widthPx = (width * 0.424f).toInt()
                val heightPx = (height * 0.7f).toInt()
                val hPaddingPx = horizontalPadding.toInt()
                val vPaddingPx = verticalPadding.toInt()
                DeviceUtils.setDialogWindowSize(activity, window, widthPx, heightPx, hPaddingPx, vPaddingPx)
            } else {
                // A phone of 1080 by 2340 px gets a window of 918 by 1638 px, that is 85 percent
                // of the width and 70 percent of the height.
                window.setLayout((metrics.widthPixels * 0.85).toInt(), (metrics.heightPixels * 0.7).toInt())
            }
        }

        // This step and the styling below run even when no activity is attached, so only the
        // sizing is skipped in that case.
        params.dimAmount = 0.3f
        window.setAttributes(params)
        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setWindowAnimations(R.style.dim_anim)
    }
}
