/*
 * Handles account sign-up. onClick validates the agreement checkbox and the email and password
 * fields in a fixed order, then calls submitSignUp. submitSignUp registers the account and, on
 * success, stores the token and chains a sale-promotion lookup in one Rx stream. The stream's
 * subscription is kept in DownloadManager under TAG_SIGNUP and removed in onDestroyView. Its
 * doFinally step restores the button and closes the loading dialog. Successful sign-up and the
 * close icon are both reported to the host activity as action 2, and the login link navigates back
 * or forward through the navigation graph.
 */
package com.beldedex.neatreader.r2.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import app.api.ApiProvider
import app.databinding.SignupBinding
import app.di.component.FragmentComponent as DaggerFragmentComponent
import app.dialog.LoadingDialog
import app.listener.ItemActionListener
import app.reader.util.ClickGuard
import app.reader.util.DeviceInfo2
import util.InputValidator
import app.reader.util.ToastHelper
import sale.SalePromotion
import logging.ErrorLogger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import rx.ApiObserver
import rx.DownloadManager
import rx.SchedulerTransformer
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SignUpFragment : Fragment(), View.OnClickListener {
    private var binding: SignupBinding? = null
    private var attachedContext: Context? = null

    /**
     * Assigned in onSubscribe of each sign-up request, which runs before doFinally dismisses it.
     */
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var agreementCbx: CheckBox
    lateinit var spHelper: SharedPreferenceHelper
        @Inject set
    lateinit var reportManager: ErrorLogger
        @Inject set
    /**
     * These view references are cached by initViews from the current binding and are used later by
     * the click and request handlers.
     */
    private lateinit var emailEdt: EditText
    private lateinit var pwdEdt: EditText
    private lateinit var conPwdEdt: EditText
    private lateinit var signUpBtn: Button
    private lateinit var closeIv: ImageView
    private lateinit var logActionTv: TextView

    private var listener: ItemActionListener? = null

    private fun buildComponent() = DaggerFragmentComponent.builder()
        .appComponent(NeatApplication.from(getContext()).baseComponent).build()

    /**
     * Any failure of the lookup is turned into a response with code 0 and the error message, so a
     * failed lookup reaches onNext instead of ending the sign-up stream with an error.
     */
    private fun fetchUserSale(
        token: String,
        country: String
    ): Observable<GetUserSaleResponse> {
        return ApiProvider.getInstance().api().getSuitableActivityInfo(token, country).onErrorReturn {
            GetUserSaleResponse(null, 0, 0, it.message ?: "")
        }
    }

    /**
     * The stream runs: register, then either save the login and fetch the sale, or fail with the
     * server message. After that it throttles, switches schedulers, runs the finally step and
     * reaches the observer. Only code 1 counts as a successful registration.
     */
    private fun submitSignUp(
        email: String,
        password: String,
        deviceType: String,
        deviceInfo: String,
        userID: String
    ) {
        ApiProvider.getInstance().api()
            .registerAndGetTrialMembership(email, password, deviceType, deviceInfo, userID)
            .flatMap { resp ->
                if (resp.code == 1) {
                    // The token is saved before the sale lookup, and onNext later tests for it to
                    // decide whether to notify the host.
                    saveSignUpInfo(resp.token, email)
                    fetchUserSale(resp.token, userID)
                } else {
                    Observable.error(Throwable(resp.message))
                }
            }
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .compose(SchedulerTransformer.applySchedulers())
            .doFinally {
                signUpBtn.isEnabled = true
                loadingDialog.dismissDialog()
                reportManager.logEvent("sign_up")
            }
            .subscribe(object : ApiObserver<GetUserSaleResponse>() {
                override fun onSubscribe(d: Disposable) {
                    // Registering the disposable under TAG_SIGNUP is what lets onDestroyView
                    // remove the request when the view goes away.
                    DownloadManager.getInstance().add(TAG_SIGNUP, d)
                    signUpBtn.isEnabled = false
                    KeyboardUtils.hideKeyboard(emailEdt)
                    loadingDialog = LoadingDialog.newInstance()
                    loadingDialog.showDialog(fragmentManager)
                }

                override fun onError(e: ApiException) {
                    ToastHelper.getInstance().show(getContext(), e.message)
                }

                override fun onNext(response: GetUserSaleResponse) {
                    // A promotion is stored only for code 1. This expects activityData to be
                    // present, because the non-null assertion throws otherwise.
                    if (response.code == 1) {
                        spHelper.saveSalePromotion(
                            SalePromotion(null, response.activityData!!.activityUnixExpireTime)
                        )
                    }
                    if (spHelper.userToken != null) {
                        listener?.onItemAction(signUpBtn, 2, null)
                    }
                }
            })
    }

    private fun initViews() {
        val binding = requireNotNull(this.binding)
        emailEdt = binding.edtSignupEmail
        pwdEdt = binding.edtSignupPassword
        conPwdEdt = binding.edtSignupPasswordConfirm
        signUpBtn = binding.btnUnLoginGoSignup
        closeIv = binding.ivClose
        logActionTv = binding.tvLogAction
        agreementCbx = binding.cbxAgreement
        val agreementText = binding.tvAgreement
        // From API 24 the mode-taking fromHtml overload is used, and the older single-argument
        // form is used otherwise. LinkMovementMethod then makes the links in the agreement text
        // clickable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            agreementText.text = Html.fromHtml(getString(R.string.agreement), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            agreementText.text = Html.fromHtml(getString(R.string.agreement))
        }
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        // The agreement box starts checked when the international server is in use.
        agreementCbx.isChecked = spHelper.isInternationalServer
        setHints()
        focusEmail()
    }

    private fun focusEmail() {
        emailEdt.requestFocus()
    }

    private fun setHints() {
        val emailHint = getString(R.string.enter_email)
        val pwdHint = getString(R.string.signup_pwd_hint)
        val pwdConfHint = getString(R.string.signup_conf_pwd_hint)
        val emailContent = SpannableString(emailHint)
        val pwdContent = SpannableString(pwdHint)
        val pwdConfContent = SpannableString(pwdConfHint)
        // Hints use a 15 dip absolute size, so they keep that size whatever text size the fields
        // have.
        val ass = AbsoluteSizeSpan(15, true)
        emailContent.setSpan(ass, 0, emailContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        pwdContent.setSpan(ass, 0, pwdContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        pwdConfContent.setSpan(ass, 0, pwdConfContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        emailEdt.hint = SpannedString(emailContent)
        pwdEdt.hint = SpannedString(pwdContent)
        conPwdEdt.hint = SpannedString(pwdConfContent)
    }

    private fun saveSignUpInfo(
        token: String,
        userName: String
    ) {
        // The email fills both name arguments, and 2 is passed through unchanged.
        spHelper.saveLoginInfo(userName, userName, token, 2)
    }

    private fun bindClickListeners() {
        signUpBtn.setOnClickListener(this)
        closeIv.setOnClickListener(this)
        logActionTv.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so the injected helpers exist for every later
        // callback.
        buildComponent().injectSignUp(this)
        super.onAttach(context)
        listener = context as AccountActivity
        this.attachedContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SignupBinding.inflate(inflater, container, false)
        // initViews and bindClickListeners need the binding just inflated, so they run here and
        // not in onViewCreated.
        initViews()
        bindClickListeners()
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        DownloadManager.getInstance().remove(TAG_SIGNUP)
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        // The login link pops the back stack when it has entries, and otherwise navigates to the
        // login destination.
        if (v.id == com.beldedex.neatreader.r2.main.R.id.tv_log_action) {
            val fmManager = fragmentManager!!
            if (fmManager.backStackEntryCount > 0) {
                Navigation.findNavController(v).popBackStack()
            } else {
                Navigation.findNavController(v).navigate(com.beldedex.neatreader.r2.main.R.id.action_to_login)
            }
        } else if (v.id == com.beldedex.neatreader.r2.main.R.id.btn_un_login_go_signup) {
            if (ClickGuard.isNotDoubleClick()) {
                val pwd = pwdEdt.text.toString()
                val confirmPwd = conPwdEdt.text.toString()
                val email = emailEdt.text.toString()
                // The agreement check runs before any field validation.
                if (!agreementCbx.isChecked) {
                    ToastHelper.getInstance().show(getContext(), getString(R.string.agreement_warning))
                    return
                }
                when {
                    InputValidator.isEmpty(email) || InputValidator.isEmpty(pwd) || InputValidator.isEmpty(
                        confirmPwd
                    ) -> {
                        ToastHelper.getInstance().show(getContext(), getString(R.string.email_pwd_empty))
                    }
                    !InputValidator.isValidEmail(email) -> {
                        ToastHelper.getInstance().show(getContext(), getString(R.string.invalid_email_format))
                    }
                    pwd.length < 6 -> {
                        ToastHelper.getInstance().show(getContext(), getString(R.string.pwd_length_alert))
                    }
                    !InputValidator.isValidPassword(pwd) -> {
                        ToastHelper.getInstance().show(getContext(), getString(R.string.pwd_content_alert))
                    }
                    // The confirmation is escaped into a literal pattern, so this passes only when
                    // the password equals the confirmation exactly.
                    !Regex.fromLiteral(confirmPwd).matches(pwd) -> {
                        ToastHelper.getInstance().show(
                            getContext(),
                            getString(R.string.confirm_pwd_mismatch_laert)
                        )
                    }
                    else -> {
                        pwd.let {
                            // The password goes to the server only after encryptPassword has
                            // processed it. deviceId must already be stored, or the assertion
                            // throws.
                            val encryptPassword = InputValidator.encryptPassword(it)
                            val deviceType = DeviceInfo2.getPlatformName(requireContext())
                            val deviceInfo = DeviceInfo2.getDeviceName()
                            val userID = spHelper.deviceId!!
                            submitSignUp(email, encryptPassword, deviceType, deviceInfo, userID)
                        }
                    }
                }
            }
        } else {
            // Any other clicked view, which here is the close icon, is reported as action 2 after
            // the double-click guard.
            if (ClickGuard.isNotDoubleClick())
                listener?.onItemAction(v, 2, null)
        }
    }

    companion object {
        /**
         * The key shared by onSubscribe and onDestroyView for the pending sign-up request.
         */
        private const val TAG_SIGNUP = "SIGN_UP"

        private const val AGREEMENT_EN = "Neat Reader End User Terms of Service"
    }
}
