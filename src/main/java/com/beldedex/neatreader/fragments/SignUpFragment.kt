/*
 * Runs the sign-up screen. A click on the sign-up button checks the agreement box and the email
 * and password fields in a fixed order, then sends the encrypted password, platform name, device
 * info and device id to the sign-up API. A success code stores the login and chains a sale lookup
 * whose promotion expiry is saved before the host activity is told to move on. Fields are injected
 * in onAttach before bindViews reads spHelper. The in-flight request is registered under
 * TAG_SIGNUP so onDestroyView can dispose it.
 */
package com.beldedex.neatreader.fragments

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
import app.callback2.DataItemListener
import app.di.FragmentInjector
import app.di.FragmentsComponent
import app.dialog.LoadingDialog
import rx.ApiObserver
import rx.DownloadManager
import rx.RxSchedulers
import com.beldedex.neatreader.apiclient.NetworkManager
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse
import com.beldedex.neatreader.r2.nrshared.utils.ClickUtils
import com.beldedex.neatreader.r2.nrshared.utils.DeviceUtils
import com.beldedex.neatreader.r2.nrshared.utils.MembershipUtils
import com.beldedex.neatreader.r2.nrshared.utils.ToastUtils
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.InputMethodHelper
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import membership.MembershipInfo
import logging.ErrorLogger
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts as its own View.OnClickListener, so one onClick handles the sign-up button, the login link
 * and the close icon, routed by view id.
 */
class SignUpFragment : Fragment(), View.OnClickListener {

    private lateinit var emailEdt: EditText
    private lateinit var pwdEdt: EditText
    private lateinit var conPwdEdt: EditText
    private lateinit var signUpBtn: Button
    private lateinit var closeIv: ImageView
    private lateinit var logActionTv: TextView

    /**
     * Set in onAttach by casting the context to AccountActivity, so any other host throws
     * ClassCastException; cleared in onDetach, and safe calls then drop late results.
     */
    private var activity: DataItemListener? = null

    private var context: Context? = null

    /**
     * A new dialog is made in onStart for each request; doFinally dismisses whichever instance is
     * current.
     */
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var agreementCbx: CheckBox

    /**
     * Injected in onAttach; bindViews reads it, so injection must finish before onCreateView runs.
     */
    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var reportManager: ErrorLogger

    /**
     * Needs the views bound by bindViews first, since the fields are lateinit.
     */
    private fun bindClickListeners() {
        signUpBtn.setOnClickListener(this)
        closeIv.setOnClickListener(this)
        logActionTv.setOnClickListener(this)
    }

    private fun buildComponent(): FragmentInjector {
        return FragmentsComponent.builder()
            .parent(NeatApplication.getInstance(getActivity()).baseComponent)
            .build()
    }

    /**
     * A failed sale lookup becomes a response carrying the error message instead of an error, so
     * sign-up still reaches onSuccess when only this lookup fails.
     */
    private fun fetchUserSale(
        token: String,
        deviceId: String
    ): Observable<GetUserSaleResponse> =
        NetworkManager.getInstanceLazy().api.getUserSale(token, deviceId)
            .onErrorReturn { GetUserSaleResponse(null, 0, 0, it.message.orEmpty()) }

    /**
     * pwd arrives already encrypted by onClick.
     */
    private fun submitSignUp(
        email: String,
        pwd: String,
        platform: String,
        deviceInfo: String,
        deviceId: String
    ) {
        NetworkManager.getInstanceLazy().api.signUp(email, pwd, platform, deviceInfo, deviceId)
            .flatMap {
                // Code 1 means success; the token is saved before the sale lookup, so the login
                // stays stored even if that lookup fails.
                if (it.code == 1) {
                    saveCredentials(email, it.token)
                    fetchUserSale(it.token, deviceId)
                } else {
                    // Any other code fails the stream with the server's msg, which ends in onError
                    // as a toast.
                    Observable.error(Throwable(it.msg))
                }
            }
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.ioToMain<GetUserSaleResponse>())
            .doFinally {
                // Runs on completion, error or disposal, so the button is re-enabled, the dialog
                // closed and the attempt tracked whatever the outcome.
                signUpBtn.isEnabled = true
                loadingDialog.dismissIfShowing()
                reportManager.track("sign_up")
            }
            .subscribe(object : ApiObserver<GetUserSaleResponse>() {

                override fun onStart(d: Disposable) {
                    // Registering the disposable under TAG_SIGNUP lets onDestroyView cancel this
                    // request.
                    DownloadManager.getInstance().add(TAG_SIGNUP, d)
                    // Stays disabled until doFinally, so a second tap can't start another request
                    // while one is in flight.
                    signUpBtn.isEnabled = false
                    InputMethodHelper.hideKeyboard(emailEdt)
                    loadingDialog = LoadingDialog.newInstance()
                    loadingDialog.showDialog(fragmentManager)
                }

                override fun onSuccess(response: GetUserSaleResponse) {
                    // statusCode 1 requires activityData to be present, as the !! throws
                    // otherwise; only its expiry time is stored.
                    if (response.statusCode == 1) {
                        spHelper.saveUserPromotion(MembershipInfo(null, response.activityData!!.activityUnixExpireTime))
                    }
                    // Stops without telling the host when no user token is stored.
                    spHelper.userToken ?: return
                    // Sends action code 2 with the button as source, the same code the close icon
                    // sends from onClick.
                    activity?.onDataItemAction(signUpBtn, 2, null)
                }

                override fun onError(e: ApiException) {
                    ToastUtils.getInstance().showLong(getActivity(), e.message)
                }
            })
    }

    private fun bindViews(view: View) {
        emailEdt = view.findViewById(R.id.edt_signup_email)
        pwdEdt = view.findViewById(R.id.edt_signup_password)
        conPwdEdt = view.findViewById(R.id.edt_signup_password_confirm)
        signUpBtn = view.findViewById(R.id.btn_un_login_go_signup)
        closeIv = view.findViewById(R.id.iv_close)
        logActionTv = view.findViewById(R.id.tv_log_action)
        agreementCbx = view.findViewById(R.id.cbx_agreement)
        //tv_agreement的文本为HTML,包含可点击的链接
        val agreementTV: TextView = view.findViewById(R.id.tv_agreement)
        // The flag overload of fromHtml needs API 24; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            agreementTV.text = Html.fromHtml(getString(R.string.agreement), Html.FROM_HTML_MODE_LEGACY)
        } else {
            agreementTV.text = Html.fromHtml(getString(R.string.agreement))
        }
        // Without LinkMovementMethod the links in the HTML text would show but not respond to
        // taps.
        agreementTV.movementMethod = LinkMovementMethod.getInstance()
        // The agreement box starts checked only when the stored isSpecialServer flag is true.
        agreementCbx.isChecked = spHelper.isSpecialServer
        applyHints()
        focusEmail()
    }

    private fun focusEmail() {
        emailEdt.requestFocus()
    }

    private fun applyHints() {
        val emailHint = getString(R.string.enter_email)
        val pwdHint = getString(R.string.signup_pwd_hint)
        val confirmedPwd = getString(R.string.signup_conf_pwd_hint)
        val edtHintEmail = SpannableString(emailHint)
        val edtHintPwd = SpannableString(pwdHint)
        val edtHintConfirm = SpannableString(confirmedPwd)
        // One 15-dip span (true means dip) is shared by all three hints, so the hint size stays
        // the same whatever text size the EditTexts use.
        val sizeSpan = AbsoluteSizeSpan(15, true)
        edtHintEmail.setSpan(sizeSpan, 0, edtHintEmail.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        edtHintPwd.setSpan(sizeSpan, 0, edtHintPwd.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        edtHintConfirm.setSpan(sizeSpan, 0, edtHintConfirm.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        emailEdt.hint = SpannedString(edtHintEmail)
        pwdEdt.hint = SpannedString(edtHintPwd)
        conPwdEdt.hint = SpannedString(edtHintConfirm)
    }

    private fun saveCredentials(email: String, token: String) {
        // The email is passed as both of the first two values, with login type 2.
        spHelper.saveLoginInfo(email, email, token, 2)
    }

    override fun onAttach(context: Context) {
        // Injection runs before anything else in the lifecycle so spHelper and reportManager are
        // ready for bindViews.
        buildComponent().inject(this)
        super.onAttach(context)
        activity = context as AccountActivity
        this.context = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_signup, container, false)
        bindViews(view)
        bindClickListeners()
        return view
    }

    override fun onDestroyView() {
        // Disposing here stops the request's callbacks from touching views after they are gone.
        DownloadManager.getInstance().dispose(TAG_SIGNUP)
        super.onDestroyView()
    }

    override fun onDetach() {
        activity = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_un_login_go_signup -> {
                // Checks run in order and the first failure shows one toast: agreement, blank
                // fields, email format, length, password content, then confirmation match. For
                // example, "abc12" gets only the length toast, and a valid six-character password
                // that differs from its confirmation gets the mismatch toast.
                if (ClickUtils.isClickAllowed()) {
                    val pwd: String = pwdEdt.text.toString()
                    val confirmedPwd: String = conPwdEdt.text.toString()
                    val email: String = emailEdt.text.toString()

                    if (!agreementCbx.isChecked) {
                        ToastUtils.getInstance()
                            .showLong(getActivity(), getString(R.string.agreement_warning))
                        return
                    }
                    if (MembershipUtils.isBlank(email) || MembershipUtils.isBlank(pwd) ||
                        MembershipUtils.isBlank(confirmedPwd)
                    ) {
                        ToastUtils.getInstance()
                            .showLong(getActivity(), getString(R.string.email_pwd_empty))
                        return
                    }
                    if (!MembershipUtils.isValidEmail(email)) {
                        ToastUtils.getInstance()
                            .showLong(getActivity(), getString(R.string.invalid_email_format))
                        return
                    }
                    if (pwd.length < 6) {
                        ToastUtils.getInstance()
                            .showLong(getActivity(), getString(R.string.pwd_length_alert))
                    } else if (!MembershipUtils.isValidPassword(pwd)) {
                        ToastUtils.getInstance()
                            .showLong(getActivity(), getString(R.string.pwd_content_alert))
                    } else if (pwd == confirmedPwd) {
                        // Only the encrypted form is handed to submitSignUp.
                        val encryptedPwd = MembershipUtils.encryptPassword(pwd)
                        val plf: String = DeviceUtils.getPlatformName(requireContext())
                        val deviceInfoString = DeviceUtils.getDeviceInfoJson()
                        val deviceId = spHelper.getDeviceId()
                        submitSignUp(
                            email,
                            encryptedPwd,
                            plf,
                            deviceInfoString,
                            deviceId
                        )
                    } else {
                        ToastUtils.getInstance().showLong(
                            getActivity(), getString(R.string.confirm_pwd_mismatch_laert)
                        )
                    }
                }
            }
            R.id.tv_log_action -> {
                // With back stack entries the link pops back; otherwise it navigates forward via
                // action_to_login.
                if (fragmentManager!!.backStackEntryCount > 0) {
                    Navigation.findNavController(v).navigateUp()
                } else {
                    Navigation.findNavController(v).navigate(R.id.action_to_login)
                }
            }
            else -> if (ClickUtils.isClickAllowed()) {
                // The close icon is the only other view with this listener, so it lands here and
                // sends action code 2 to the host.
                activity?.onDataItemAction(v, 2, null)
            }
        }
    }

    companion object {
        private const val AGREEMENT_EN = "Neat Reader End User Terms of Service"
        /**
         * The key that ties the sign-up disposable to DownloadManager for both add and dispose.
         */
        private const val TAG_SIGNUP = "SIGN_UP"
    }

}
