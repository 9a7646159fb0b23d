/*
 * Shows a consent popup whose body text gets two tappable links, chosen by which set of marker
 * phrases the text contains. The back key, outside taps and cancel are all blocked, so the user
 * must press one of the two buttons. Confirm notifies the caller's listener and dismisses the
 * dialog. Cancel dismisses the dialog and finishes the host activity. onStart centers and dims the
 * window, and sizes it from screen fractions that differ between tablets and phones.
 */
package app.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import app.databinding.DialogUserTermsBinding
import decoration.ClickableTextSpan
import app.reader.util.DeviceUtils
import app.reader.util.ReaderLinks
import app.reader.util.ToastHelper
import com.beldedex.neatreader.r2.nrshared.R
import compat.ContextColors
import dialog.BaseDialogFragment

class UserTermsDialog : BaseDialogFragment(), OnClickListener {
    private var binding: DialogUserTermsBinding? = null
    /// ui event listener //////////////////////
    private var clickListener: OnClickListener? = null
    /**
     * These four phrases are searched for in the body text; the first pair selects the links
     * opened with the false flag, the second pair the links opened with the true flag.
     */
    private val USER_TERMS_CN: String = "《用户协议》"
    private val PRIVACY_POLICY_CN: String = "《隐私条款》"
    private val USER_TERMS_INTL: String = "User Terms"
    private val PRIVACY_POLICY_INTL: String = "Privacy Policy"

    /// for spannableString
    private fun createLinkSpan(url: String): ClickableTextSpan {
        // Each span is tinted with the theme blue, and a tap on it opens the given URL.
        return ClickableTextSpan(ContextColors.getColor(requireContext(), R.color.blue_theme)) { openUrl(url) }
    }

    private fun openUrl(url: String?) {
        try {
            // ACTION_VIEW lets whichever installed app handles the URI open it; if none exists,
            // the catch shows an error toast instead of crashing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.getInstance().showToast(context, getString(R.string.error_message_browser))
        }

    }

    override fun initView(view: View) {
        val tvContent = requireNotNull(binding).tvContentBody
        // The body text comes from the inflated layout, so the marker phrases must already be in
        // the layout's string.
        val originalText = tvContent.text
        val spannableString = SpannableStringBuilder(originalText)

        // Which pair of phrases is used depends only on whether USER_TERMS_CN occurs in the text.
        if (originalText.contains(USER_TERMS_CN)) {
            // A span covers the phrase's first match: a phrase of length 6 found at index 10 spans
            // characters 10 to 16. INCLUSIVE_EXCLUSIVE extends the span over text inserted at its
            // start but not at its end.
            spannableString.setSpan(
                createLinkSpan(ReaderLinks.agreementUrl(false)),
                originalText.indexOf(USER_TERMS_CN),
                originalText.indexOf(USER_TERMS_CN) + USER_TERMS_CN.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                createLinkSpan(ReaderLinks.privacyUrl(false)),
                originalText.indexOf(PRIVACY_POLICY_CN),
                originalText.indexOf(PRIVACY_POLICY_CN) + PRIVACY_POLICY_CN.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                createLinkSpan(ReaderLinks.agreementUrl(true)),
                originalText.indexOf(USER_TERMS_INTL),
                originalText.indexOf(USER_TERMS_INTL) + USER_TERMS_INTL.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                createLinkSpan(ReaderLinks.privacyUrl(true)),
                originalText.indexOf(PRIVACY_POLICY_INTL),
                originalText.indexOf(PRIVACY_POLICY_INTL) + PRIVACY_POLICY_INTL.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        binding?.tvContentBody?.setText(spannableString)
        // LinkMovementMethod makes the TextView route taps to the clickable spans; without it the
        // links show but do not respond.
        binding?.tvContentBody?.setMovementMethod(LinkMovementMethod.getInstance())

        binding?.tvConfirm?.setOnClickListener(this)
        binding?.tvCancel?.setOnClickListener(this)
    }

    override fun initData() {
        setStyle(STYLE_NO_TITLE, com.beldedex.neatreader.r2.main.R.style.common_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true consumes the back key so it cannot dismiss the dialog; every other key
        // returns false and is handled normally.
        dialog?.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        this.binding = DialogUserTermsBinding.inflate(inflater, container, false)
        return requireNotNull(binding).getRoot()
    }

    override fun onDestroyView() {
        // Drops the binding so the destroyed view tree is not retained by the fragment.
        binding = null
        super.onDestroyView()
    }

    /// ui event listener //////////////////////
    fun setClickListener(listener: OnClickListener) {
        this.clickListener = listener
    }

    override fun onClick(view: View) {
        val id = view.getId()
        // On confirm the caller is notified before the dismiss; a click whose id matches neither
        // button does nothing.
        if (id == com.beldedex.neatreader.r2.main.R.id.tv_confirm) {
            clickListener?.onClick(view)
            dismissDialog()
        } else if (id == com.beldedex.neatreader.r2.main.R.id.tv_cancel) {
            dismissDialog()
            // Declining closes the dialog and also finishes the activity that hosts it.
            activity?.finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the same fractions that setDialogWindowSize uses on tablets: half the width, 0.6
        // for the horizontal padding, and content-wrapped height.
        setDialogSizeWithHeight( 0.5f,
             ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f,
             ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            // The attributes are changed on the object read from the window and applied by
            // setAttributes below.
            params.gravity = Gravity.CENTER

            // Set dialog size
            setDialogWindowSize(window)

            params.dimAmount = 0.3f
            window.setAttributes(params)
            window.setWindowAnimations(com.beldedex.neatreader.r2.main.R.style.dim_anim)
        }
    }

    private fun setDialogWindowSize(window: Window) {
        // With no activity attached nothing is resized, and the window keeps its current size.
        val activity = activity ?: return
        val metrics = DeviceUtils.getDisplayMetrics(activity)

        if (DeviceUtils.isTablet(activity)) {
            // A tablet 2000 px wide gives a dialog 1000 px wide with a horizontal padding value of
            // 1200 px; WRAP_CONTENT is passed for both the height and the vertical padding.
            val width = ( metrics.widthPixels * 0.5).toInt()
            val horizontalPadding = ( metrics.widthPixels * 0.6).toInt()

            DeviceUtils.setDialogWindowSize(activity, window,
                width, ViewGroup.LayoutParams.WRAP_CONTENT,
                horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            // A phone 1080 px wide gets a window 918 px wide, with the height following the
            // content.
            val screenWidth = (metrics.widthPixels * 0.85).toInt()
            window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        const val TAG: String = "UserTermsDialog"

        /**
         * The arguments Bundle is empty, because this dialog reads no parameters.
         */
        fun newInstance(): UserTermsDialog {
            val bundle = Bundle()
            val fragment = UserTermsDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
