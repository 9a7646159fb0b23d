/*
 * Shows a panel for picking the reader's font from a radio group with a default and four options,
 * and reports a confirmed choice to the hosting activity. newInstance packs the current font, the
 * book language and the isCnLanguage flag into arguments. onViewCreated reads them back, checks
 * the matching radio button, then lays out the panel and attaches listeners. The id that was
 * checked when the panel was shown is kept in the group's tag, so the confirm button is enabled
 * only after the user moves to another choice. Confirm turns the checked button into a number from
 * 0 to 4 and passes the resolved font name to the SettingsListener, and every other click goes
 * through shouldApplyInsets.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.r2.nrshared.models.BookFont
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.setVisible
import app.databinding.FragmentBookSettingFontBinding
import app.databinding.LinearTitleBarBinding
import dialog.InsetsFragment
import app.listener.ItemScrollListener
import app.listener.SettingsListener
import app.reader.util.DeviceUtils
import app.reader.util.ReaderLinks
import app.reader.util.ToastHelper

/**
 * The host activity must be both a BookReaderActivity and a SettingsListener, because onAttach
 * casts the context to each of them.
 */
class FontSettingsFragment : InsetsFragment(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    // 字体
    private var navigator: ItemScrollListener? = null
    private var settingsListener: SettingsListener? = null
    private var binding: FragmentBookSettingFontBinding? = null
    private var toolbarBinding: LinearTitleBarBinding? = null
    private var isCnLanguage: Boolean = false
    /**
     * Decides which radio button applyFontSelection checks. onViewCreated replaces it from
     * arguments and falls back to BookFont.DEFAULT's value when that entry is absent.
     */
    private var fontFamily: String = "default"
    private var bookLanguage: String = ""

    /**
     * Needs binding from onCreateView, because requireNotNull throws without it. On tablets the
     * content container is resized for the current orientation, and taps on the translucent root
     * layout reach onClick. On phones, insets are applied to an opaque white root instead.
     */
    private fun applyLayout() {
        val uiBinding = requireNotNull(binding)
        val uiToolbar = toolbarBinding
        val activity = requireActivity()
        if (DeviceUtils.isTablet(activity)) {
            uiBinding.contentContainer.also {
                val isLandscape = DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value
                resizeContainer(it, isLandscape)
            }
            uiToolbar?.closeButton?.run { setImageResource(R.drawable.ic_close) }
            uiBinding.rootLayout.run {
                setBackgroundColor(ContextCompat.getColor(requireContext(), SharedR.color.light_transparent))
                setOnClickListener(this@FontSettingsFragment)
            }
        } else {
            applyInsets(uiBinding.rootLayout)
            uiBinding.rootLayout.setBackgroundColor(
                ContextCompat.getColor(requireContext(), SharedR.color.white)
            )
        }
        // Group 0 labels the five buttons with the _cn string resources and group 1 with the _en
        // ones. Any other group keeps the labels from the layout.
        when (ReaderLinks.getLanguageGroup(bookLanguage, isCnLanguage)) {
            0 ->
                with(uiBinding) {
                    fontDefaultRadio.setText(SharedR.string.font_family_default_cn)
                    fontOption1Radio.setText(SharedR.string.font_family_option_1_cn)
                    fontOption2Radio.setText(SharedR.string.font_family_option_2_cn)
                    fontOption3Radio.setText(SharedR.string.font_family_option_3_cn)
                    fontOption4Radio.setText(SharedR.string.font_family_option_4_cn)
                }
            1 ->
                with(uiBinding) {
                    fontDefaultRadio.setText(SharedR.string.font_family_default_en)
                    fontOption1Radio.setText(SharedR.string.font_family_option_1_en)
                    fontOption2Radio.setText(SharedR.string.font_family_option_2_en)
                    fontOption3Radio.setText(SharedR.string.font_family_option_3_en)
                    fontOption4Radio.setText(SharedR.string.font_family_option_4_en)
                }
            else -> {}
        }
        uiToolbar?.titleText?.run { setText(SharedR.string.book_font) }
        uiToolbar?.closeButton?.run { setOnClickListener(this@FontSettingsFragment) }
        uiBinding.confirmView.setOnClickListener(this)
        // onViewCreated calls this after applyFontSelection, so the first programmatic check
        // happens before the listener exists and does not reach onCheckedChanged.
        uiBinding.fontFamilyGroup.setOnCheckedChangeListener(this)
    }

    /**
     * Each button stands for two BookFont values. For example, both SANS_SERIF and HEITI_JIAN
     * check option 1. A value that matches no case leaves the group's current check unchanged.
     */
    private fun applyFontSelection() {
        val uiBinding = requireNotNull(binding)
        uiBinding.fontFamilyDefaultGroup.setVisible(false)
        uiBinding.fontFamilyGroup.setVisible(true)
        with(uiBinding.fontFamilyGroup) {
            when (fontFamily) {
                BookFont.DEFAULT.value,
                BookFont.YAHEI.value -> check(R.id.rbtn_font_default)
                BookFont.HEITI_JIAN.value,
                BookFont.SANS_SERIF.value -> check(R.id.rbtn_font_option1)
                BookFont.FANGSONG_JIAN.value,
                BookFont.MONOSPACE.value -> check(R.id.rbtn_font_option2)
                BookFont.SHUSONG_JIAN.value,
                BookFont.LATO.value -> check(R.id.rbtn_font_option3)
                BookFont.KAITI_JIAN.value,
                BookFont.OPEN_SANS.value -> check(R.id.rbtn_font_option4)
            }
            // Records the baseline for onCheckedChanged. For example, the value "default" leaves
            // the default button's id here. If nothing is checked, RadioGroup reports -1.
            tag = checkedRadioButtonId
        }
    }

    /**
     * Only stores the three values. onViewCreated overwrites all of them from arguments, so they
     * take effect when the panel is shown again through onHiddenChanged.
     */
    fun setFontOptions(fontFamily: String, bookLanguage: String, isCnLanguage: Boolean) {
        this.fontFamily = fontFamily
        this.bookLanguage = bookLanguage
        this.isCnLanguage = isCnLanguage
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host is not a BookReaderActivity.
        navigator = context as BookReaderActivity
        settingsListener = context as SettingsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val uiBinding = FragmentBookSettingFontBinding.inflate(inflater, container, false)
        binding = uiBinding
        // The title bar views are bound from the same root, so they belong to this fragment's own
        // layout.
        toolbarBinding = LinearTitleBarBinding.bind(uiBinding.root)
        return uiBinding.root
    }

    override fun onDestroyView() {
        // After this, binding?. calls do nothing and requireNotNull calls throw until a new view
        // is created.
        binding = null
        toolbarBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        navigator = null
        settingsListener = null
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the panel becomes visible, the matching button is checked again from the
        // current fontFamily and the tag baseline is refreshed.
        if (!hidden) {
            applyFontSelection()
        }
    }

    /**
     * Example: the tag holds option 2's id, so checking option 4 enables confirm and checking
     * option 2 again disables it. A group with no tag leaves confirm disabled.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Confirm is enabled only when the choice differs from the initially checked font
        binding?.confirmView?.isEnabled =
                group.tag?.let { tag ->
                    tag !is Int || checkedId != tag
                } ?: run {
                    false
                }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the confirm view is handled here. The close button and the tablet root layout
            // fall through to shouldApplyInsets.
            R.id.tv_confirm -> {
                // Converts the checked button to a number. The default button, or no checked
                // button at all, gives 0.
                val selectedStyle = when (binding?.fontFamilyGroup?.checkedRadioButtonId) {
                    R.id.rbtn_font_option1 -> 1
                    R.id.rbtn_font_option2 -> 2
                    R.id.rbtn_font_option3 -> 3
                    R.id.rbtn_font_option4 -> 4
                    else -> 0
                }
                // The font is applied only while external storage is mounted. Otherwise a toast
                // reports an invalid font file and nothing is sent.
                if (BookUtils.isExternalStorageMounted()) {
                    // The name comes from the number, the book language and the isCnLanguage flag,
                    // which is passed as the international argument.
                    settingsListener?.onNameEdited(
                        ReaderLinks.resolveFontName(
                            fontId = selectedStyle,
                            bookLanguage = bookLanguage,
                            international = isCnLanguage,
                        ),
                        bookLanguage
                    )
                } else {
                    ToastHelper.getInstance().show(
                        context,
                        getString(SharedR.string.invalid_font_family_file)
                    )
                }
            }
            else -> shouldApplyInsets()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets are resized. The orientation is taken from newConfig, so the new layout
        // follows the configuration being applied.
        if (DeviceUtils.isTablet(requireActivity())) {
            requireNotNull(binding).also {
                resizeContainer(
                    it.contentContainer,
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes arguments set by newInstance. If arguments are null, the !! two lines below
        // throws.
        fontFamily = arguments?.getString(EXTRA_CURRENT_FONT) ?: BookFont.DEFAULT.value
        bookLanguage = arguments?.getString(EXTRA_BOOK_LANGUAGE) ?: ""
        isCnLanguage = arguments?.getBoolean(EXTRA_IS_CN_LANGUAGE, false)!!
        // Selection is applied before layout, so the radio group listener is attached only
        // afterwards.
        applyFontSelection()
        applyLayout()
    }

    /**
     * Notifies the navigator with onItemScrolled(null, -1, 4) and always returns true.
     */
    override fun shouldApplyInsets(): Boolean {
        navigator?.onItemScrolled(null, -1, 4)
        return true
    }

    companion object Factory {
        private const val EXTRA_CURRENT_FONT = "CURRENT_FONT"
        private const val EXTRA_BOOK_LANGUAGE = "BOOK_LANGUAGE"
        private const val EXTRA_IS_CN_LANGUAGE = "IS_CN_LANGUAGE"
        private const val EXTRA_HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        /**
         * Stores every value in arguments, so onViewCreated can read them again whenever the view
         * is created.
         */
        fun newInstance(
            fontFamily: String,
            language: String,
            hasNavigationBar: Boolean,
            isCN: Boolean
        ): FontSettingsFragment = FontSettingsFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_CURRENT_FONT, fontFamily)
                putString(EXTRA_BOOK_LANGUAGE, language)
                putBoolean(EXTRA_HAS_NAVIGATION_BAR, hasNavigationBar)
                putBoolean(EXTRA_IS_CN_LANGUAGE, isCN)
            }
        }
    }
}
