/*
 * Shows the reader's extra settings (mode, volume-key paging, left-tap direction, content title,
 * clock, battery and screen-off time) and forwards user actions to the host's SettingsListener
 * instead of changing settings itself. A BookSettings object comes from setSettings or
 * updateSetting, or else from the BOOK_SETTINGS argument written by newInstance. showSettings
 * copies that object into the views. The three option rows report clicks through onSettingsClick,
 * and the switches report through onViewToggled. updateSetting stores new settings and refreshes
 * one row's label.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.beldedex.neatreader.r2.main.R as MainR
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.r2.nrshared.models.ReaderMode
import app.databinding.FragmentBookSettingExtraBinding
import app.databinding.LinearTitleBarBinding
import dialog.InsetsFragment
import app.listener.ItemScrollListener
import app.listener.SettingsListener
import app.reader.util.DeviceUtils

/**
 * The host activity must be both a BookReaderActivity and a SettingsListener, because onAttach
 * casts the context to each of them.
 */
class ReaderSettingsFragment : InsetsFragment(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private var settingsListener: SettingsListener? = null
    private var navigator: ItemScrollListener? = null
    private var binding: FragmentBookSettingExtraBinding? = null
    private var toolbarBinding: LinearTitleBarBinding? = null
    /**
     * Reading this before it is set throws, which is why showSettings checks isInitialized first.
     */
    private lateinit var settings: BookSettings

    /**
     * The switches report through the CompoundButton listener and the three rows through onClick.
     * onViewCreated calls this last, so the first isChecked assignments in showSettings do not
     * reach onViewToggled.
     */
    private fun bindClickListeners() {
        binding?.rbtnMode?.setOnClickListener(this)
        binding?.switchVolumeSwitch?.setOnCheckedChangeListener(this)
        binding?.rbtnLeftSwitch?.setOnClickListener(this)
        binding?.switchContentTitle?.setOnCheckedChangeListener(this)
        binding?.switchShowClock?.setOnCheckedChangeListener(this)
        binding?.switchShowBattery?.setOnCheckedChangeListener(this)
        binding?.rbtnOffScreen?.setOnClickListener(this)
    }

    private fun showSettings() {
        val uiBinding = requireNotNull(binding)
        // Settings are read from arguments only when none have been stored by setSettings or
        // updateSetting yet, and this throws if the BOOK_SETTINGS entry is missing.
        if (!::settings.isInitialized) {
            settings = arguments?.getParcelable<BookSettings>(BOOK_SETTINGS)!!
        }
        // When this runs again from onHiddenChanged, the listeners are already attached. Any
        // switch whose stored value differs from its shown state then notifies onViewToggled.
        with(uiBinding) {
            rbtnMode.setText(getModeStringRes(settings.readerMode))
            switchVolumeSwitch.isChecked = settings.volumePageSwitch
            rbtnLeftSwitch.setText(getLeftTapStringRes(settings.tapLeftGoToNext))
            switchContentTitle.isChecked = settings.showContentTitle
            switchShowClock.isChecked = settings.showClock
            switchShowBattery.isChecked = settings.showBattery
            rbtnOffScreen.text = formatOffScreenTime(settings.offScreenTime)
        }
    }

    private fun setupViews() {
        val uiBinding = requireNotNull(binding)
        val uiToolbar = toolbarBinding
        val activity = requireActivity()
        if (DeviceUtils.isTablet(activity)) {
            uiBinding.llContentContainer.also {
                val isLandscape = DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value
                resizeContainer(it, isLandscape)
            }
            uiToolbar?.closeButton?.run {
                setImageResource(MainR.drawable.ic_close)
            }
            uiBinding.rootLayout.run {
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_transparent))
                setOnClickListener(this@ReaderSettingsFragment)
            }
        } else {
            // Phones get insets, a white background and a scroll view that fills the viewport.
            // Tablets instead get a resized container and a translucent, clickable root.
            applyInsets(uiBinding.rootLayout)
            uiBinding.rootLayout.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            uiBinding.svSetting.setFillViewport(true)
        }
        uiToolbar?.titleText?.run { setText(R.string.more) }
        uiToolbar?.closeButton?.run { setOnClickListener(this@ReaderSettingsFragment) }

    }

    /**
     * Any value other than HORIZONTAL's, including null, shows the vertical label.
     */
    private fun getModeStringRes(mode: String?): Int {
        return if (mode == ReaderMode.HORIZONTAL.value) {
            R.string.mode_horizontal
        } else {
            R.string.mode_vertical
        }
    }

    private fun getLeftTapStringRes(leftTapNext: Boolean): Int {
        return if (leftTapNext) {
            R.string.left_tap_next
        } else {
            R.string.left_tap_prev
        }
    }

    /**
     * Example: 0 shows the "never" string, and 30 formats the value string with 30.
     */
    private fun formatOffScreenTime(offScreenTime: Int): String {
        if (offScreenTime == 0) {
            return getString(R.string.off_screen_time_never)
        }
        return getString(R.string.off_screen_time_value, offScreenTime)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = context as BookReaderActivity
        settingsListener = context as SettingsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val uiBinding = FragmentBookSettingExtraBinding.inflate(inflater, container, false)
        toolbarBinding = LinearTitleBarBinding.bind(uiBinding.root)
        this.binding = uiBinding

        return uiBinding.root
    }

    override fun onDestroyView() {
        // The host references are cleared here together with the bindings, so later listener calls
        // are skipped by their safe calls.
        navigator = null
        binding = null
        toolbarBinding = null
        settingsListener = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showSettings()
        }
    }

    /**
     * The three rows pass the clicked view to the host. The close button and the tablet root
     * layout go to shouldApplyInsets.
     */
    override fun onClick(v: View) {
        when (v.id) {
            MainR.id.rbtn_mode,
            MainR.id.rbtn_left_switch,
            MainR.id.rbtn_off_screen -> {
                settingsListener?.onSettingsClick(v)
            }
            else -> {
                shouldApplyInsets()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets are resized, using the orientation from newConfig.
        if (DeviceUtils.isTablet(requireActivity())) {
            requireNotNull(binding).also {
                resizeContainer(
                    it.llContentContainer,
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                )
            }
            return
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is set up before the values are shown, and click listeners come last.
        setupViews()
        showSettings()
        bindClickListeners()
    }

    /**
     * Only stores the settings. The views change the next time showSettings runs.
     */
    fun setSettings(settings: BookSettings) {
        this.settings = settings
    }

    /**
     * Example: index 0 relabels the mode row, 1 the left-tap row, and any other index the
     * screen-off row. The settings are stored first, so a later showSettings shows them too.
     */
    fun updateSetting(index: Int, settings: BookSettings) {
        this.settings = settings
        when (index) {
            0 -> binding?.rbtnMode?.run {
                setText(getModeStringRes(settings.readerMode))
            }
            1 -> binding?.rbtnLeftSwitch?.run {
                setText(getLeftTapStringRes(settings.tapLeftGoToNext))
            }
            else -> binding?.rbtnOffScreen?.run {
                text = formatOffScreenTime(settings.offScreenTime)
            }
        }
    }

    /**
     * Notifies the navigator with onItemScrolled(null, -1, 5) and always returns true.
     */
    override fun shouldApplyInsets(): Boolean {
        navigator?.onItemScrolled(null, -1, 5)
        return true
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
    }

    /**
     * Forwards every switch change to the host unchanged, including changes made by showSettings
     * once the listeners are attached.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        settingsListener?.onViewToggled(buttonView, isChecked)
    }

    companion object Factory {
        private const val BOOK_SETTINGS = "BOOK_SETTINGS"
        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        /**
         * BookSettings is stored as a Parcelable, which showSettings reads back when no settings
         * have been stored yet.
         */
        fun newInstance(
            settings: BookSettings,
            hasNavigationBar: Boolean,
        ): ReaderSettingsFragment = ReaderSettingsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(BOOK_SETTINGS, settings)
                putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
            }
        }
    }
}
