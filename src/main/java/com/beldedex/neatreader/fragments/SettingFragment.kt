/*
 * Shows a settings screen where the user picks a server zone and a display language from two radio
 * groups. The saved pair is read from preferences when the view is created and shown as checked.
 * Each group's tag stores that saved selection, so confirm is enabled only while the selection
 * differs from it. Confirming opens a dialog whose option either passes the chosen pair to the
 * host activity, when a user token is stored, or saves it and restarts the app. The host must be
 * an AccountActivity.
 */
package com.beldedex.neatreader.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.callback2.DataItemListener
import app.callback2.ViewClickListener
import app.dialog.BatchConfirmDialog2
import app.di.FragmentInjector
import app.di.FragmentsComponent
import com.google.gson.Gson
import com.beldedex.neatreader.database.datautils.BookShelfManager
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.utils.DeviceUtils
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : Fragment(), View.OnClickListener {

    // The host activity, set in onAttach and cleared in onDetach; calls go through ?. and are
    // skipped while detached.
    private var listener: DataItemListener? = null

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var userDataHelper: BookShelfManager

    // [0]: language (0 = simplified Chinese), [1]: server zone (110 = China)
    private lateinit var userLocale: IntArray

    override fun onAttach(context: Context) {
        // Injection precedes super.onAttach so the lateinit fields are filled before any later
        // lifecycle step reads them.
        injectComponent().inject(this)
        super.onAttach(context)
        // The cast throws if the fragment is hosted by any other context.
        listener = context as AccountActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserLocale()
        tv_title.text = getString(R.string.setting_title)
        iv_close.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        rbtn_china_server.setOnClickListener(this)
        rbtn_intl_server.setOnClickListener(this)
        rbtn_lan_chinese_simplified.setOnClickListener(this)
        rbtn_lan_english.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rbtn_intl_server -> {
                // Switching to the international server restores the saved language (0 gives
                // simplified Chinese, otherwise English), not the language currently checked.
                if (userLocale[0] == 0) {
                    checkRadioButtons(
                        view.id,
                        rbtn_lan_chinese_simplified.id
                    )
                } else {
                    checkRadioButtons(
                        view.id,
                        rbtn_lan_english.id
                    )
                }
            }

            // The China server allows only simplified Chinese, so that language is forced and
            // English is disabled by checkRadioButtons.
            R.id.rbtn_china_server -> {
                checkRadioButtons(
                    view.id,
                    rbtn_lan_chinese_simplified.id
                )
            }

            R.id.rbtn_lan_chinese_simplified, R.id.rbtn_lan_english
            -> {
                if (rd_group_server.checkedRadioButtonId == R.id.rbtn_intl_server) {
                    rd_group_language.check(view.id)
                }
                updateConfirmButton()
            }

            R.id.tv_confirm -> {
                // The dialog learns whether a user token exists; the token is read again when an
                // option is clicked rather than reusing this value.
                val dialog = BatchConfirmDialog2.newInstance(spHelper.getUserToken() != null)
                dialog.showDialog(parentFragmentManager)
                dialog.setOptionListener(object : ViewClickListener {
                    override fun onViewClick(target: View, action: Int) {
                        applySettings(target, spHelper.getUserToken() != null)
                    }
                })
            }

            else -> listener?.onDataItemAction(view, 9, null)
        }
    }

    private fun applySettings(view: View, hasUser: Boolean) {
        // Index 0 holds the language and index 1 the server zone, as in the saved preference;
        // every branch overwrites both -1 values. Example: international server with English
        // checked gives [1, 111].
        val GroupIds = intArrayOf(-1, -1)
        if (rd_group_server.checkedRadioButtonId == rbtn_china_server.id) {
            // The China server always pairs with language 0, whatever the language group shows.
            GroupIds[1] = 110
            GroupIds[0] = 0
        } else {
            GroupIds[1] = 111
            GroupIds[0] =
                if (rd_group_language.checkedRadioButtonId == rbtn_lan_chinese_simplified.id) {
                    0
                } else {
                    1
                }
        }
        // With a stored token the pair goes to the host as action -1; otherwise it is saved
        // locally and the app is restarted.
        if (hasUser) {
            listener?.onDataItemAction(view, -1, GroupIds.toList())
        } else {
            spHelper.saveLanguageAndServer(GroupIds)
            DeviceUtils.restartApp(requireContext().applicationContext)
        }
    }

    private fun updateConfirmButton() {
        // Confirm is enabled when either the server or the language differs from the id stored in
        // that group's tag; the tags must already be set or the cast fails.
        tv_confirm.isEnabled = rd_group_server.checkedRadioButtonId != rd_group_server.tag as Int
                || rd_group_language.checkedRadioButtonId != rd_group_language.tag as Int
    }

    private fun injectComponent(): FragmentInjector {
        // Builds a fragment component whose parent is the application's base component; it fills
        // the @Inject fields.
        return FragmentsComponent.builder()
            .parent(NeatApplication.getInstance(context).baseComponent)
            .build()
    }

    private fun loadUserLocale() {
        userLocale = spHelper.userLocalePreference
        // Server value 110 means China, and the saved language is then ignored in favour of
        // simplified Chinese; any other value is treated as international.
        if (userLocale[1] == 110) {
            // Tags are set before checkRadioButtons because it calls updateConfirmButton, which
            // reads them.
            rd_group_server.tag = rbtn_china_server.id
            rd_group_language.tag = rbtn_lan_chinese_simplified.id
            checkRadioButtons(
                rbtn_china_server.id,
                rbtn_lan_chinese_simplified.id
            )
        } else {
            rd_group_server.tag = rbtn_intl_server.id
            if (userLocale[0] == 0) {
                rd_group_language.tag = rbtn_lan_chinese_simplified.id
                checkRadioButtons(
                    rbtn_intl_server.id,
                    rbtn_lan_chinese_simplified.id
                )
            } else {
                rd_group_language.tag = rbtn_lan_english.id
                checkRadioButtons(
                    rbtn_intl_server.id,
                    rbtn_lan_english.id
                )
            }
        }
        // Spanish is disabled on every load, and checkRadioButtons never re-enables it.
        rbtn_lan_spanish.isEnabled = false
    }

    private fun checkRadioButtons(
        serverId: Int,
        languageId: Int
    ) {
        rd_group_server.check(serverId)
        rd_group_language.check(languageId)
        // Under the China server only simplified Chinese stays selectable; the international
        // server enables both Chinese and English.
        if (serverId == rbtn_china_server.id) {
            rbtn_lan_chinese_simplified.isEnabled = true
            rbtn_lan_english.isEnabled = false
        } else {
            rbtn_lan_english.isEnabled = true
            rbtn_lan_chinese_simplified.isEnabled = true
        }

        // Runs after every programmatic check, so the confirm button always reflects the current
        // selection.
        updateConfirmButton()
    }

    companion object
}
