/*
 * Lets the user pick a server region and an interface language, then apply the choice.
 * initSelection reads the stored pair from spHelper, records the starting radio IDs in each
 * group's tag, and checks the matching buttons. Each click goes through checkRadioButtons or a
 * direct check, and then updateConfirmEnabled compares the current selection with those tags.
 * Confirm opens a dialog, and its callback calls applySettings. applySettings either saves the
 * pair locally or passes it to the host activity. The binding is valid only between onCreateView
 * and onDestroyView, so every handler reads it through requireNotNull.
 */
package com.beldedex.neatreader.r2.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import app.databinding.RelativeTitleBarBinding
import app.databinding.SettingBinding
import app.di.component.FragmentComponent as DaggerFragmentComponent
import app.dialog.ConfirmDialogFragment
import javax.inject.Inject
import app.listener.ItemActionListener
import app.listener.ItemTouchListener
import app.reader.util.DeviceInfo2

class SettingFragment : Fragment(), View.OnClickListener {
    private var binding: SettingBinding? = null
    private var titleBinding: RelativeTitleBarBinding? = null

    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so calls made after detach
     * are dropped.
     */
    private var listener: ItemActionListener? = null
    lateinit var spHelper: SharedPreferenceHelper
        @Inject set
    lateinit var gson: Gson
        @Inject set
    lateinit var dataUtils: BookListManager
        @Inject set

    /* Array[0] is language. 0 represents Chinese. 1 represents other languages.
    Array[1] is server's Locales. 110 represents domestic server. 111 represents overseas server */
    private lateinit var userLocale: IntArray

    /**
     * The tags set here are what updateConfirmEnabled treats as "unchanged", so they must be set
     * before checkRadioButtons runs. That method calls updateConfirmEnabled, which casts the tags
     * to Int. Example: a stored [1, 111] selects the international server and English.
     */
    private fun initSelection() {
        val binding = requireNotNull(this.binding)
        userLocale = spHelper.appLanguageAndServer
        // The domestic server always pairs with Simplified Chinese, whatever userLocale[0] holds.
        if (userLocale[1] == 110) {
            binding.serverGroup.tag = binding.chinaServerButton.id
            binding.languageGroup.tag = binding.lanChineseSimplifiedButton.id
            checkRadioButtons(
                binding.chinaServerButton.id, binding.lanChineseSimplifiedButton.id
            )
        } else {
            binding.serverGroup.tag = binding.intlServerButton.id
            if (userLocale[0] == 0) {
                binding.languageGroup.tag = binding.lanChineseSimplifiedButton.id
                checkRadioButtons(
                    binding.intlServerButton.id, binding.lanChineseSimplifiedButton.id
                )
            } else {
                binding.languageGroup.tag = binding.lanEnglishButton.id
                checkRadioButtons(
                    binding.intlServerButton.id, binding.lanEnglishButton.id
                )
            }
        }
        binding.lanSpanishButton.isEnabled = false
    }

    /**
     * Keeps the language buttons consistent with the server: the domestic server leaves only
     * Chinese enabled, while the international server enables both Chinese and English.
     */
    private fun checkRadioButtons(serverId: Int, languageId: Int) {
        val binding = requireNotNull(this.binding)
        binding.serverGroup.check(serverId)
        binding.languageGroup.check(languageId)
        if (serverId == binding.chinaServerButton.id) {
            binding.lanChineseSimplifiedButton.isEnabled = true
            binding.lanEnglishButton.isEnabled = false
        } else {
            binding.lanEnglishButton.isEnabled = true
            binding.lanChineseSimplifiedButton.isEnabled = true
        }
        updateConfirmEnabled()
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so spHelper and the other injected fields are set
        // before any later lifecycle callback.
        buildComponent().injectSetting(this)
        super.onAttach(context)
        // The host must be an AccountActivity, or this cast throws.
        listener = context as AccountActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = SettingBinding.inflate(inflater, container, false).also { binding = it }
        titleBinding = RelativeTitleBarBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        titleBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        val binding = requireNotNull(this.binding)
        when (v.id) {
            // Choosing the domestic server forces Chinese, matching the pairing rule in
            // initSelection.
            R.id.rbtn_china_server -> checkRadioButtons(v.id, binding.lanChineseSimplifiedButton.id)
            // Switching to the international server restores the language from the stored setting,
            // not from the current radio state.
            R.id.rbtn_intl_server -> if (userLocale[0] == 0) checkRadioButtons(
                v.id,
                binding.lanChineseSimplifiedButton.id
            ) else checkRadioButtons(v.id, binding.lanEnglishButton.id)
            R.id.rbtn_lan_english, R.id.rbtn_lan_chinese_simplified -> {
                // A language can only be changed while the international server is checked. Under
                // the domestic server, English is disabled and the click leaves the group as it
                // is.
                if (binding.serverGroup.checkedRadioButtonId == R.id.rbtn_intl_server) binding.languageGroup.check(
                    v.id
                )
                updateConfirmEnabled()
            }
            R.id.tv_confirm -> {
                // The dialog and the callback both get whether a user token is stored, read at the
                // time of each call.
                val dialog = ConfirmDialogFragment.newInstance(spHelper.userToken != null)
                dialog.showDialog(fragmentManager)
                dialog.setListener(object : ItemTouchListener {
                    override fun onItemTouch(view: View, position: Int) {
                        applySettings(view, spHelper.userToken != null)
                    }

                })
            }
            else -> listener?.onItemAction(v, 9, null)
        }
    }

    /**
     * Apply the new [Locale] of the App
     */
    private fun applySettings(launchingView: View, isTokenExpired: Boolean) {
        // Builds the pair in the same [language, server] layout that initSelection reads. For
        // example, international server plus Chinese gives [0, 111].
        val binding = requireNotNull(this.binding)
        val localeArray = intArrayOf(-1, -1)
        if (binding.serverGroup.checkedRadioButtonId == binding.chinaServerButton.id) {
            localeArray[0] = 0
            localeArray[1] = 110
        } else {
            localeArray[1] = 111
            localeArray[0] = if (binding.languageGroup.checkedRadioButtonId == binding.lanChineseSimplifiedButton.id) 0 else 1
        }
        // The flag is true when a token is stored. In that case the host receives the pair as a
        // list under action -1, and nothing is saved here.
        if (isTokenExpired) {
            listener?.onItemAction(launchingView, -1, localeArray.toList())
        } else {
            spHelper.saveAppLanguageAndServer(localeArray)
            DeviceInfo2.saveDeviceInfo(requireContext().applicationContext)
        }
    }

    /**
     * Judge whether there is any changes on the radio group comparing to itself's last action
     * before enabling the Confirm button.
     */
    private fun updateConfirmEnabled() {
        val binding = requireNotNull(this.binding)
        var enable: Boolean
        // Confirm is enabled when the server differs from its starting value. If the server is the
        // same, it depends on whether the language differs. Example: start on domestic/Chinese,
        // then click the international server, and Confirm becomes enabled.
        val serverChecked = binding.serverGroup.checkedRadioButtonId
        val serverTag = binding.serverGroup.tag as Int
        if (serverChecked == serverTag) {
            enable = binding.languageGroup.checkedRadioButtonId != binding.languageGroup.tag as Int
        } else {
            enable = true
        }
        binding.confirmText.isEnabled = enable
    }

    private fun buildComponent() = DaggerFragmentComponent.builder()
        .appComponent(NeatApplication.from(context).baseComponent).build()

    /**
     * initSelection needs the binding from onCreateView, so it runs here and not in onAttach.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSelection()
        titleBinding?.titleText?.text = getString(com.beldedex.neatreader.r2.nrshared.R.string.setting_title)
        titleBinding?.closeIcon?.setOnClickListener(this)
        binding?.confirmText?.setOnClickListener(this)
        binding?.chinaServerButton?.setOnClickListener(this)
        binding?.intlServerButton?.setOnClickListener(this)
        binding?.lanChineseSimplifiedButton?.setOnClickListener(this)
        binding?.lanEnglishButton?.setOnClickListener(this)
    }

    companion object
}
