/*
 * An About screen fragment that shows version and server text and opens web pages for about,
 * contact, terms, privacy and account deletion. Injection runs in onAttach, onCreateView inflates
 * the layout and binds the title bar from the same root, and onViewCreated fills in the text and
 * registers the fragment as the click listener. Clicks on the five link rows start a browser
 * intent, and every other click is passed to the host activity. A lazily read server flag chooses
 * the link variants and which text and labels appear.
 */
package com.beldedex.neatreader.r2.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentInfoBinding
import app.databinding.RelativeTitleBarBinding
import app.di.component.FragmentComponent
import app.di.component.UiInjector
import app.listener.ItemActionListener
import app.reader.util.ReaderLinks
import app.reader.util.ToastHelper
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import javax.inject.Inject

class InfoFragment : Fragment(), View.OnClickListener {

    /**
     * Set by injectInfo in onAttach, so it must not be read before the fragment is attached.
     */
    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    private var listener: ItemActionListener? = null
    private var viewBinding: FragmentInfoBinding? = null
    private var toolbarBinding: RelativeTitleBarBinding? = null
    /**
     * Read once per fragment instance, so a later change to the server setting is not seen until a
     * new instance is created.
     */
    private val intlFlag: Boolean by lazy {
        spHelper.isInternationalServer()
    }

    private fun isIntl(): Boolean = intlFlag

    private fun appComponent(): UiInjector =
        FragmentComponent.builder()
            .appComponent(NeatApplication.get(context).baseComponent)
            .build()

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach, so spHelper is set before any later lifecycle
        // step reads it.
        appComponent().injectInfo(this)
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not an AccountActivity.
        listener = context as AccountActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentInfoBinding.inflate(inflater, container, false)
        // The title bar views must be in the inflated layout, because the generated bind throws if
        // they are missing.
        toolbarBinding = RelativeTitleBarBinding.bind(binding.root)
        viewBinding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Both bindings are cleared so the fragment does not hold its views after they are
        // destroyed.
        toolbarBinding = null
        viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each link case passes isIntl() to ReaderLinks, which gives one URL variant or the
            // other.
            com.beldedex.neatreader.r2.main.R.id.tv_about_us -> openUrl(ReaderLinks.aboutUrl(isIntl()))
            com.beldedex.neatreader.r2.main.R.id.tv_contact -> openUrl(ReaderLinks.contactUrl(isIntl()))
            com.beldedex.neatreader.r2.main.R.id.tv_user_terms -> openUrl(ReaderLinks.agreementUrl(isIntl()))
            com.beldedex.neatreader.r2.main.R.id.tv_privacy_policy -> openUrl(ReaderLinks.privacyUrl(isIntl()))
            com.beldedex.neatreader.r2.main.R.id.tv_disable_account -> openUrl(ReaderLinks.deleteAccountUrl(isIntl()))
            // any other click (the title bar's close icon) is passed on to the host as action 9
            else -> listener?.onItemAction(v, 9, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarBinding?.apply {
            titleText.text = getString(R.string.about)
            closeIcon.setOnClickListener(this@InfoFragment)
        }
        viewBinding?.apply {
            // The version shown here is a fixed literal, while serverView gets
            // ReaderLinks.getAppVersion().
            versionView.setText(getString(R.string.about_version, "8.1.8"))
            // The international server hides the case number label, and the other server shows it.
            if (isIntl()) {
                serverView.setText(getString(R.string.about_server_intl, ReaderLinks.getAppVersion()))
                caseNumberLabel.visibility = View.GONE
            } else {
                serverView.setText(getString(R.string.about_server_cn, ReaderLinks.getAppVersion()))
                caseNumberLabel.visibility = View.VISIBLE
            }
            aboutUsView.setOnClickListener(this@InfoFragment)
            contactView.setOnClickListener(this@InfoFragment)
            userTermsView.setOnClickListener(this@InfoFragment)
            privacyPolicyView.setOnClickListener(this@InfoFragment)
            disableAccountView.setOnClickListener(this@InfoFragment)
        }
    }

    /**
     * If no installed app can handle the VIEW intent, an error toast is shown and the app does not
     * crash.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.getInstance().show(context, getString(R.string.error_message_browser))
        }
    }

    companion object
}
