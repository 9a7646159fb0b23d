/*
 * Builds and runs the reader's settings dialog, which covers theme, brightness, line spacing, font
 * size and font family, and reports each change to the hosting activity through the
 * SettingsListener it gets in onAttach. The starting values come from fragment arguments made by
 * newInstance, or from setup. onViewCreated reads those arguments, shows or hides the controls by
 * book type, and preselects theme, line height, brightness and font label. Only after that does it
 * attach the listeners. A dismiss callback, if one is set, receives a reason code when the dialog
 * closes.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar

import app.databinding.BookSettingDialogBinding
import app.listener.CheckedChangeListener
import app.listener.ItemTouchListener
import app.listener.SettingsListener
import app.reader.util.DeviceUtils
import app.reader.util.ReaderLinks

import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.r2.nrshared.models.BookFont
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.LineHeight
import com.beldedex.neatreader.utils.setVisible

import dialog.BaseDialogFragment

import org.readium.r2.streamer.Server.BookType

@Suppress("DEPRECATION")
class ReaderSettingsDialog : BaseDialogFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Set in onAttach from the hosting context; every change the user makes goes out through it.
     */
    private var listener: SettingsListener? = null
    private lateinit var bookLanguage: String
    private lateinit var bookSetting: BookSettings
    private var isLoggedIn = false
    private var isIntl = false
    /**
     * Starts at 5, becomes 11 when the font-family or more button is clicked, and is handed to
     * dismissCallback in onDismiss.
     */
    private var dismissReason: Int = 5
    private var dismissCallback: CheckedChangeListener? = null
    /**
     * Holds the last theme code sent out, so onCheckedChanged can skip a repeat and the brightness
     * bar knows which mode it is adjusting.
     */
    private var selectedTheme: Int = 5

    /**
     * Non-null only between onCreateView and onDestroyView, which is why every view access goes
     * through a safe call.
     */
    private var binding: BookSettingDialogBinding? = null
    private var bookType = BookType.EPUB.value

    companion object {
        private const val TAG_LANGUAGE = "TAG_LANGUAGE"
        private const val TAG_USER_SETTING = "TAG_USER_SETTING"
        private const val TAG_IS_LOGIN = "TAG_ISLOGIN"
        private const val TAG_IS_INTL = "TAG_IS_INTL"
        private const val TAG_BOOK_TYPE = "TAG_BOOK_TYPE"

        /**
         * Packs every starting value into the arguments Bundle, so onViewCreated can read them
         * back when the fragment is recreated.
         */
        fun newInstance(
            language: String,
            userSetting: BookSettings,
            isLogin: Boolean,
            isIntl: Boolean,
            bookType: Int
        ): ReaderSettingsDialog {
            val args = Bundle()
            args.putString(TAG_LANGUAGE, language)
            args.putParcelable(TAG_USER_SETTING, userSetting)
            args.putBoolean(TAG_IS_LOGIN, isLogin)
            args.putBoolean(TAG_IS_INTL, isIntl)
            args.putInt(TAG_BOOK_TYPE, bookType)
            val fragment = ReaderSettingsDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as BookReaderActivity?
    }

    // Arguments are read and the views set up in onViewCreated.
    override fun initData() {}

    override fun initView(view: View) {}

    fun setDismissCallback(callback: CheckedChangeListener?) {
        dismissCallback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BookSettingDialogBinding.inflate(inflater, container, false)
        requireNotNull(binding)
        return binding!!.root
    }

    /**
     * Sets the same fields directly and resets dismissReason to 5, but onViewCreated overwrites
     * them whenever arguments are present.
     */
    fun setup(
        language: String,
        bookSettings: BookSettings,
        isLogin: Boolean,
        isIntl: Boolean
    ) {
        this.bookLanguage = language
        this.bookSetting = bookSettings
        this.dismissReason = 5
        this.isLoggedIn = isLogin
        this.isIntl = isIntl
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Turns the checked radio button into a theme code, where any button not listed, such as the
     * dark one, gives 5. Changes from other groups are ignored. The brightness bar then shows the
     * level stored for the new mode.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val colorTheme = if (group.id == R.id.rgp_theme) {
            when (checkedId) {
                R.id.rbtn_theme_white -> 1
                R.id.rbtn_theme_brown -> 2
                R.id.rbtn_theme_green -> 3
                R.id.rbtn_theme_gray -> 4
                else -> 5
            }
        } else {
            return
        }

        // Stops a duplicate onCountChanged call when the group reports the theme that is already
        // selected.
        if (colorTheme == selectedTheme) {
            return
        }

        selectedTheme = colorTheme
        listener?.onCountChanged(colorTheme, bookSetting.dayModeLight)
        updateBrightnessProgress(colorTheme != 5)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Font size moves in steps of 2, so plus sends 2 and minus sends -2.
            R.id.rbtn_font_size_plus -> listener?.onTabChanged(2)
            R.id.rbtn_font_size_mins -> listener?.onTabChanged(-2)
            R.id.rbtn_font_family, R.id.rbtn_more -> {
                dismissReason = 11
                listener?.onSettingsClick(v)
            }
            else -> {
                (activity as BookReaderActivity).showUnLoginActionDialog()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the same 0.424 and 0.67 fractions that onStart applies to the display width on
        // tablets.
        setDialogSizeWithHeight(0.424f, ViewGroup.LayoutParams.WRAP_CONTENT, 0.67f, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Calls the callback once and then clears it, so a later dismissal does not report again
     * unless a new callback is set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissCallback?.onCheckedChanged(false, dismissReason)
        setDismissCallback(null)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.let {
            val params = window.attributes

            // Tablets get a centered, transparent-backed window sized from the display width. For
            // example, a 1600 px wide display gives 678 and 1072. Phones keep the default
            // placement and only get a lighter dim with a different animation.
            if (DeviceUtils.isTablet(requireActivity())) {
                params.gravity = Gravity.CENTER

                val d = DeviceUtils.getDisplayMetrics(requireActivity())
                DeviceUtils.setWindowSize(
                    requireContext(),
                    window,
                    (d.widthPixels * 0.424f).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (d.widthPixels * 0.67f).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                params.dimAmount = 0.3f

                window.setWindowAnimations(R.style.dim_anim)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } else {
                params.dimAmount = 0.1f

                window.setWindowAnimations(R.style.bot_anim)
            }

            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        val bundle = arguments

        // Without arguments, the values from setup are kept. With arguments, bookSetting must be
        // present, because it is dereferenced with !!.
        if (bundle != null) {
            bookLanguage = bundle.getString(TAG_LANGUAGE, BookFont.DEFAULT.value)
            bookSetting = bundle.getParcelable(TAG_USER_SETTING)!!
            isLoggedIn = bundle.getBoolean(TAG_IS_LOGIN)
            isIntl = bundle.getBoolean(TAG_IS_INTL)
            bookType = bundle.getInt(TAG_BOOK_TYPE)
        }

        // The divider that opens the login prompt is shown only to users who are neither logged in
        // nor marked as intl.
        if (!isLoggedIn && !isIntl) {
            binding?.premiumCheckDivider?.setVisible(true)
        } else {
            binding?.premiumCheckDivider?.setVisible(false)
        }
        // PDF books hide the line-spacing, font-size, font-family and more controls, and their
        // dividers.
        binding?.brightnessDivider?.setVisible(bookType != BookType.PDF.value)
        binding?.lineSpaceText?.setVisible(bookType != BookType.PDF.value)
        binding?.colorPicker?.setVisible(bookType != BookType.PDF.value)
        binding?.fontSizeDivider?.setVisible(bookType != BookType.PDF.value)
        binding?.fontSizeText?.setVisible(bookType != BookType.PDF.value)
        binding?.fontSizeGroup?.setVisible(bookType != BookType.PDF.value)
        binding?.fontFamilyDivider?.setVisible(bookType != BookType.PDF.value)
        binding?.fontFamilyText?.setVisible(bookType != BookType.PDF.value)
        binding?.fontFamilyButton?.setVisible(bookType != BookType.PDF.value)
        binding?.moreDivider?.setVisible(bookType != BookType.PDF.value)
        binding?.moreButton?.setVisible(bookType != BookType.PDF.value)

        // An unknown line height leaves the picker's selection untouched
        val lineSpace = when (bookSetting.lineHeight) {
            LineHeight.SMALL.value -> 0
            LineHeight.NORMAL.value -> 1
            LineHeight.MEDIUM.value -> 2
            LineHeight.LARGE.value -> 3
            else -> null
        }

        lineSpace?.let { binding?.colorPicker?.setSelectedIndex(it) }

        // The else branch maps 5, and any other unknown code, to the dark button, which matches
        // onCheckedChanged turning the dark button back into 5.
        when (bookSetting.colorTheme) {
            2 -> binding?.themeGroup?.check(R.id.rbtn_theme_brown)
            3 -> binding?.themeGroup?.check(R.id.rbtn_theme_green)
            4 -> binding?.themeGroup?.check(R.id.rbtn_theme_gray)
            1 -> binding?.themeGroup?.check(R.id.rbtn_theme_white)
            else -> binding?.themeGroup?.check(R.id.rbtn_theme_dark)
        }

        // Set here before any listener is attached, so the check() call above does not notify the
        // activity.
        selectedTheme = bookSetting.colorTheme
        updateBrightnessProgress(bookSetting.colorTheme != 5)

        // The font is looked up by book language and falls back to DEFAULT when the language has
        // no entry.
        val fontFamily = bookSetting.fontFamilyMap!![bookLanguage] ?: BookFont.DEFAULT.value

        // YAHEI and DEFAULT share one label, chosen by whether the language is Chinese. A font
        // that matches no branch keeps the button's layout text.
        if (fontFamily == BookFont.YAHEI.value || fontFamily == BookFont.DEFAULT.value) {
            if (ReaderLinks.isChineseLanguage(bookLanguage)) {
                binding?.fontFamilyButton?.setText(SharedR.string.font_family_default_cn)
            } else {
                binding?.fontFamilyButton?.setText(SharedR.string.font_family_default_en)
            }
        } else if (fontFamily == BookFont.HEITI_JIAN.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_1_cn)
        } else if (fontFamily == BookFont.SANS_SERIF.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_1_en)
        } else if (fontFamily == BookFont.FANGSONG_JIAN.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_2_cn)
        } else if (fontFamily == BookFont.MONOSPACE.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_2_en)
        } else if (fontFamily == BookFont.SHUSONG_JIAN.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_3_cn)
        } else if (fontFamily == BookFont.LATO.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_3_en)
        } else if (fontFamily == BookFont.KAITI_JIAN.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_4_cn)
        } else if (fontFamily == BookFont.OPEN_SANS.value) {
            binding?.fontFamilyButton?.setText(SharedR.string.font_family_option_4_en)
        }

        // Runs last, so that setting the theme, line space and brightness above does not send
        // callbacks back to the activity.
        bindListeners()
    }

    private fun bindListeners() {
        binding?.fontSizePlusButton?.setOnClickListener(this)
        binding?.fontSizeMinsButton?.setOnClickListener(this)
        binding?.themeGroup?.setOnCheckedChangeListener(this)
        // The touched position goes out unchanged as the line-space index, which is the same 0 to
        // 3 scale that onViewCreated uses for LineHeight.
        binding?.colorPicker?.setListener(object : ItemTouchListener {
            override fun onItemTouch(view: View, position: Int) {
                listener?.onIndexChanged(position)
            }
        })

        binding?.brightnessBar?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // This also fires for changes made in code, for example when updateBrightnessProgress
            // or syncBrightnessWithSystem moves the bar. Any such change unchecks the default
            // button and reports the level for the current mode.
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                binding?.brightnessDefaultButton?.isChecked = false
                listener?.onToggleChanged(selectedTheme != 5, i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
        })

        // The bar is synced first, and its progress listener may uncheck this button. Sending -1
        // and re-checking the button afterwards keeps the "follow system" state in place.
        binding?.brightnessDefaultButton?.setOnClickListener {
            syncBrightnessWithSystem()
            listener?.onToggleChanged(false, -1)
            binding?.brightnessDefaultButton?.isChecked = true
        }

        binding?.fontFamilyButton?.setOnClickListener(this)
        binding?.moreButton?.setOnClickListener(this)
        binding?.premiumCheckDivider?.setOnClickListener(this)
    }

    private fun updateBrightnessProgress(isDayMode: Boolean) {
        // A dayModeLight of -1 means the system level is followed in both modes. In that case
        // nightModeLight is not consulted, and the default button is checked after the sync for
        // the same reason as in the click handler.
        if (bookSetting.dayModeLight == -1) {
            syncBrightnessWithSystem()
            binding?.brightnessDefaultButton?.isChecked = true
        } else {
            val progress = if (isDayMode) bookSetting.dayModeLight else bookSetting.nightModeLight
            binding?.brightnessBar?.progress = progress
        }
    }

    private fun syncBrightnessWithSystem() {
        // Maps the 0..255 system brightness onto the 0..100 bar
        val brightness = DeviceUtils.getBrightness(context, true) * 100.0f / 255.0f
        // For example, a system value of 128 gives 128 × 100 / 255 = 50.2, which is truncated to
        // 50.
        binding?.brightnessBar?.progress = brightness.toInt()
    }
}
