/*
 * Lets the reader pick one value for one of three settings, chosen by the TYPE argument: reading
 * mode and left-tap action have two radio options, screen-off time has four. onAttach and
 * onViewCreated take the host activity as both callbacks. setupViews sizes the layout and labels
 * the options, then restoreSelection checks the option matching the BookSettings argument. Confirm
 * stays disabled until the checked option differs from the restored one. Confirming reports the
 * option's 1-based position, and every click then ends in shouldApplyInsets, which notifies the
 * reader activity.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.view.isVisible
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import app.databinding.FragmentBookSettingSelectionBinding
import app.databinding.LinearTitleBarBinding
import app.listener.ItemScrollListener
import app.listener.SettingsListener
import app.reader.util.DeviceUtils
import dialog.InsetsFragment
import compat.ContextColors

class ReaderOptionsFragment : InsetsFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Set from the TYPE argument in setupViews, which must run before restoreSelection and onClick
	 * read it.
	 */
	private var optionType: Int = 0
	private var readerCallback: ItemScrollListener? = null
	private var optionListener: SettingsListener? = null
	private lateinit var settings: BookSettings

	private var toolbarBinding: LinearTitleBarBinding? = null
	private var binding: FragmentBookSettingSelectionBinding? = null

	private fun setupViews() {
		val binding = requireNotNull(binding)
		// Tablets show the content as a resizable panel over a clickable root, so taps on the root
		// outside it go through onClick like the close button. Phones fill the screen with insets
		// applied and a white background.
		if (DeviceUtils.isTablet(requireActivity())) {
			val isLandscape =
				DeviceUtils.getScreenOrientation(requireContext()) == Orientation.LANDSCAPE.value
			resizeContainer(binding.contentContainer, isLandscape)
			toolbarBinding?.closeButton?.setImageResource(R.drawable.ic_close)
			binding.rootLayout.setOnClickListener(this)
		} else {
			applyInsets(binding.rootLayout)
			binding.rootLayout.setBackgroundColor(
					ContextColors.getColor(
							requireContext(),
							SharedR.color.white
					)
			)
		}
		optionType = arguments?.getInt(TYPE) ?: 0
		when (optionType) {
			READER_MODE -> {
				toolbarBinding?.titleText?.setText(SharedR.string.reading_mode)
				binding.option1Radio.setText(SharedR.string.mode_horizontal)
				binding.option2Radio.setText(SharedR.string.mode_vertical)
				binding.option3Radio.isVisible = false
				binding.option4Radio.isVisible = false
				binding.option3Divider.isVisible = false
				binding.option4Divider.isVisible = false
			}
			LEFT_TAP -> {
				toolbarBinding?.titleText?.setText(SharedR.string.left_tape)
				binding.option1Radio.setText(SharedR.string.left_tap_prev)
				binding.option2Radio.setText(SharedR.string.left_tap_next)
				binding.option3Radio.isVisible = false
				binding.option4Radio.isVisible = false
				binding.option3Divider.isVisible = false
				binding.option4Divider.isVisible = false
			}
			else -> {
				// Any type other than the two above, including OFF_SCREEN, gets the four
				// screen-off choices.
				toolbarBinding?.titleText?.setText(SharedR.string.off_screen_time)
				binding.option1Radio.setText(SharedR.string.off_screen_time_never)
				binding.option2Radio.text = getString(SharedR.string.off_screen_time_value, 5)
				binding.option3Radio.text = getString(SharedR.string.off_screen_time_value, 15)
				binding.option4Radio.text = getString(SharedR.string.off_screen_time_value, 30)
				binding.option3Radio.visibility = View.VISIBLE
				binding.option4Radio.visibility = View.VISIBLE
				binding.option3Divider.visibility = View.VISIBLE
				binding.option4Divider.visibility = View.VISIBLE
			}
		}
		toolbarBinding?.closeButton?.setOnClickListener(this)
		binding.confirmView.setOnClickListener(this)
		// Registered before restoreSelection checks an option, so that check fires
		// onCheckedChanged; on the first setup the group tag is still null and confirm stays
		// disabled.
		binding.selectionGroup.setOnCheckedChangeListener(this)
	}

	private fun restoreSelection() {
		val binding = requireNotNull(binding)
		// The settings are read back from the arguments on each call, so showing the fragment
		// again discards an unconfirmed choice; a missing SETTINGS argument throws here.
		settings = arguments?.getParcelable<BookSettings>(SETTINGS)!!
		when (optionType) {
			READER_MODE -> {
				if (settings.readerMode == "horizontal") {
					binding.selectionGroup.check(R.id.rbtn_option1)
				} else {
					binding.selectionGroup.check(R.id.rbtn_option2)
				}
			}
			LEFT_TAP -> {
				// Option 1 stands for going back on a left tap, option 2 for going forward.
				if (!settings.tapLeftGoToNext) {
					binding.selectionGroup.check(R.id.rbtn_option1)
				} else {
					binding.selectionGroup.check(R.id.rbtn_option2)
				}
			}
			else -> {
				// Minutes map to options: 0 to 1, 5 to 2, 15 to 3; 30 or any other value checks
				// option 4.
				when (settings.offScreenTime) {
					0 -> binding.selectionGroup.check(R.id.rbtn_option1)
					5 -> binding.selectionGroup.check(R.id.rbtn_option2)
					15 -> binding.selectionGroup.check(R.id.rbtn_option3)
					else -> binding.selectionGroup.check(R.id.rbtn_option4)
				}
			}
		}
		// Remember the initial choice so confirm is only enabled after a change
		binding.selectionGroup.apply {
			tag = checkedRadioButtonId
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		readerCallback = context as BookReaderActivity
		optionListener = context as SettingsListener
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		val binding = FragmentBookSettingSelectionBinding.inflate(
				inflater,
				container,
				false
		)
		toolbarBinding = LinearTitleBarBinding.bind(binding.root)
		this.binding = binding
		return binding.root
	}

	override fun onDestroyView() {
		readerCallback = null
		optionListener = null
		binding = null
		toolbarBinding = null
		super.onDestroyView()
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) restoreSelection()
	}

	override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
		// Enabled only when a tag exists and the new choice differs from it. For example,
		// restoring 15 minutes tags option 3, so picking option 4 enables confirm and going back
		// to option 3 disables it again.
		binding?.confirmView?.isEnabled = group.tag?.let { it != checkedId } ?: false
	}

	override fun onClick(v: View) {
		if (v.id == R.id.tv_confirm) {
			// Sends the position, not the setting value: 15 minutes is option 3, so the listener
			// gets (OFF_SCREEN, 3). With no option checked the id is -1, which falls to 4.
			val value = when (binding?.selectionGroup?.checkedRadioButtonId) {
				R.id.rbtn_option1 -> 1
				R.id.rbtn_option2 -> 2
				R.id.rbtn_option3 -> 3
				else -> 4
			}
			optionListener?.onRangeChanged(optionType, value)
		}
		// Reached for confirm, the close button and, on tablets, the root, so each of them ends by
		// notifying the reader activity.
		shouldApplyInsets()
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		val binding = requireNotNull(binding)
		super.onConfigurationChanged(newConfig)
		// Only tablets resize; the orientation comes from the new configuration rather than a
		// fresh device query.
		if (DeviceUtils.isTablet(requireActivity())) {
			val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
			resizeContainer(binding.contentContainer, isLandscape)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Taken again here because onDestroyView clears both callbacks while the fragment stays
		// attached, and onAttach does not run again when only the view is recreated.
		readerCallback = requireContext() as BookReaderActivity
		optionListener = requireContext() as SettingsListener
		setupViews()
		restoreSelection()
	}

	override fun shouldApplyInsets(): Boolean {
		readerCallback?.onItemScrolled(null, -1, 6)
		return true
	}

	companion object {

		const val READER_MODE = 0
		const val LEFT_TAP = 1
		const val OFF_SCREEN = 2

		private const val TYPE = "TYPE"
		private const val SETTINGS = "SETTINGS"
		private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

		fun newInstance(
			type: Int,
			settings: BookSettings,
			hasNavigationBar: Boolean,
		): ReaderOptionsFragment {
			val args = Bundle()
			args.putInt(TYPE, type)
			args.putParcelable(SETTINGS, settings)
			args.putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
			val fragment = ReaderOptionsFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
