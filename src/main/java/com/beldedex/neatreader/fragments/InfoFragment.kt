/*
 * Shows an about screen with a title bar, a version line, a server label picked by a preference
 * flag, and five links that open web pages. Dependencies are injected in onAttach before anything
 * reads spHelper. The view bindings live only from onCreateView to onDestroyView. The attaching
 * activity is kept as a callback only while the fragment is attached. Clicks on the five text rows
 * go to openUrl with a URL chosen by the same flag, and any other click goes to the callback with
 * action code 9.
 */
package com.beldedex.neatreader.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.callback2.DataItemListener
import app.di.FragmentInjector
import app.di.FragmentsComponent
import binding.InfoBinding
import binding.TitleBarBinding
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.utils.BookLanguageUtils
import com.beldedex.neatreader.r2.nrshared.utils.ToastUtils
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper

class InfoFragment : Fragment(), View.OnClickListener {
    /**
     * Set by inject in onAttach; because it is lateinit, reading it earlier throws.
     */
    lateinit var spHelper: SharedPreferenceHelper

    /**
     * Evaluated once on first use and cached, so a later preference change does not alter the
     * label or the URLs while this instance lives.
     */
    private val isIntl by lazy {
        spHelper.isSpecialServer()
    }
    private var callbacks : DataItemListener? = null
    private var aboutBinding: InfoBinding? = null
    private var toolbarBinding: TitleBarBinding? = null

    /**
     * A new component is built on each attach, with the application's base component as its
     * parent.
     */
    private fun buildComponent(): FragmentInjector {
        val parent = NeatApplication.from(requireContext()).baseComponent

        return FragmentsComponent.builder()
            .parent(parent)
            .build()
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so spHelper is ready before isIntl can be read.
        buildComponent().inject(this@InfoFragment)
        super.onAttach(context)
        // The cast throws ClassCastException if any other activity hosts this fragment.
        callbacks = context as AccountActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        aboutBinding = InfoBinding.inflate(inflater, container, false)
        // The title bar views are looked up inside the inflated info layout, so that layout must
        // contain them.
        toolbarBinding = TitleBarBinding.bind(aboutBinding!!.root)
        return aboutBinding?.root
    }

    override fun onDestroyView() {
        // Both bindings are cleared here so the fragment holds no views after its view is
        // destroyed.
        toolbarBinding = null
        aboutBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        callbacks = null
        super.onDetach()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarBinding?.let {
            it.titleView.text = getString(R.string.about)
            it.leftIcon.setOnClickListener(this@InfoFragment)
        }
        aboutBinding?.let {
            it.tvVersion.text = getString(R.string.about_version, BookLanguageUtils.getVersionName())
            // Both server strings receive the version name as a format argument.
            it.tvServer.text = if (isIntl) {
                getString(R.string.about_server_intl, BookLanguageUtils.getVersionName())
            } else {
                getString(R.string.about_server_cn, BookLanguageUtils.getVersionName())
            }
            it.tvAboutUs.setOnClickListener(this@InfoFragment)
            it.tvContact.setOnClickListener(this@InfoFragment)
            it.tvUserTerms.setOnClickListener(this@InfoFragment)
            it.tvPrivacyPolicy.setOnClickListener(this@InfoFragment)
            it.tvDisableAccount.setOnClickListener(this@InfoFragment)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_about_us -> {
                openUrl(BookLanguageUtils.getAboutUrl(isIntl))
            }

            R.id.tv_contact -> {
                openUrl(BookLanguageUtils.getContactUrl(isIntl))
            }

            R.id.tv_disable_account -> {
                openUrl(BookLanguageUtils.getAccountDeleteUrl(isIntl))
            }

            R.id.tv_privacy_policy -> {
                openUrl(BookLanguageUtils.getPrivacyUrl(isIntl))
            }

            R.id.tv_user_terms -> {
                openUrl(BookLanguageUtils.getAgreementUrl(isIntl))
            }

            else -> {
                // Any other click (the title bar icon) is handed to the activity
                callbacks?.onDataItemAction(view, 9, null)
            }
        }
    }

    private fun openUrl(url: String) {
        try {
            // If no installed app handles ACTION_VIEW for this URI, the catch shows a long toast
            // instead. Other exceptions still propagate.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.getInstance().showLong(
                requireContext(),
                getString(R.string.error_message_browser)
            )
        }
    }

    companion object
}
