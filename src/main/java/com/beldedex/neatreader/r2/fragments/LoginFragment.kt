/*
 * Runs the email login screen. It binds the layout, checks the agreement box and the email and
 * password input, then sends a login request. When the server returns code 1, the token is used to
 * fetch category, user profile and sale data in parallel. Each of these three side requests turns
 * an error into a placeholder response, so only the login call or a non-1 login code can fail the
 * chain. Results are saved through spHelper before the observer tells the hosting AccountActivity
 * through popupHelper. Injection in onAttach must come before onCreateView, because bindViews
 * reads spHelper.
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
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.gson.Gson
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.CategoryResponse
import com.beldedex.neatreader.model.LoginResponse
import com.beldedex.neatreader.model.UserProfileResponse
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.setVisible
import com.beldedex.neatreader.core.datautils.BookListManager

import app.api.ApiProvider
import app.databinding.LoginBinding
import app.di.component.FragmentComponent
import app.di.component.UiInjector
import app.dialog.LoadingDialog
import app.listener.ItemActionListener
import app.reader.util.ClickGuard
import app.reader.util.DeviceInfo2
import app.reader.util.ToastHelper
import util.InputValidator
import sale.SalePromotion
import logging.ErrorLogger
import logging.Logger
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import rx.ApiObserver
import rx.DownloadManager
import rx.SchedulerTransformer

import java.util.concurrent.TimeUnit

/**
 * One onClick handles every view that setClickListeners registers, telling them apart by view id.
 */
class LoginFragment : Fragment(), View.OnClickListener {
    companion object {
        /**
         * Key under which onStart stores the login subscription in DownloadManager; onDestroyView
         * removes the entry by the same key.
         */
        private const val TAG_LOGIN = "LOGIN"
        private const val AGREEMENT_EN = "Neat Reader End User Terms of Service"

        /**
         * Runs inside flatMap for each login emission. Code 1 passes the token to three requests
         * whose results are combined by zip. Any other code ends the chain with an error carrying
         * the server message.
         */
        private fun handleLoginResponse(
            fragment: LoginFragment,
            deviceId: String,
            email: String,
            loginResponse: LoginResponse
        ): ObservableSource<CategoryResponse> {
            Logger.debug("返回测试1, $loginResponse")
            return if (loginResponse.code == 1) {
                val token = loginResponse.token
                // requestCategory returns a Single, so it is converted to an Observable to be
                // zipped with the other two sources.
                val categoryObs = fragment.requestCategory(token, deviceId).toObservable()
                val userProfileObs = fragment.requestUserProfile(loginResponse.token, deviceId)
                val userSaleObs = fragment.requestUserSale(loginResponse.token, deviceId)
                // zip emits only after every source has emitted, so processLoginResult sees one
                // category, one profile and one sale value together.
                Observable.zip(
                    categoryObs,
                    userProfileObs,
                    userSaleObs
                ) { t1, t2, t3 ->
                    processLoginResult(fragment, email, loginResponse, t1, t2, t3)
                }
            } else {
                Observable.error(Throwable("Error: ${loginResponse.message}"))
            }
        }
        /**
         * Stores each part only if its own code marks success, then returns the category response
         * unchanged so the observer receives it. For example, profile code 0 with category code 1
         * saves the categories but no user info.
         */
        private fun processLoginResult(
            fragment: LoginFragment,
            email: String,
            response: LoginResponse,
            categoryResBody: CategoryResponse,
            userProfileInfo: UserProfileResponse,
            getUserSaleResponse: GetUserSaleResponse
        ): CategoryResponse {
            Logger.debug("返回测试2.1, $categoryResBody")
            Logger.debug("返回测试2.2, $userProfileInfo")
            Logger.debug("返回测试2.3, $getUserSaleResponse")
            // Profile codes 1 and 2 are both saved; the literal 3 is passed as the type argument
            // of saveUserProfile.
            if (userProfileInfo.code == 1 || userProfileInfo.code == 2) {
                fragment.saveUserProfile(
                    email,
                    response.token,
                    userProfileInfo,
                    3,
                )
            }
            // With code 1, activityData is asserted non-null; only its expire time is stored, with
            // null as the first SalePromotion field.
            if (getUserSaleResponse.code == 1) {
                fragment.spHelper.saveSalePromotion(SalePromotion(null, getUserSaleResponse.activityData!!.activityUnixExpireTime))
            }
            if (categoryResBody.code == 1) {
                fragment.spHelper.saveBookCategory(
                    categoryResBody.categoryInfo,
                    categoryResBody.categoryUpdateTime
                )
            }
            return categoryResBody
        }

        /**
         * Turns a category request error into a failure response carrying the error message, so
         * zip gets a value instead of an error.
         */
        private fun categoryFromError(it: Throwable): CategoryResponse {
            return CategoryResponse.failure(it.message)
        }

        /**
         * Placeholder with code 0, which is outside the 1-or-2 check in processLoginResult, so a
         * failed profile request saves nothing.
         */
        private fun emptyUserProfile(it: Throwable): UserProfileResponse {
            return UserProfileResponse(
                0,
                "",
                "",
                null,
                null,
                "",
                0,
                "",
                "",
                "",
                "",
                "",
                0,
                0,
                0
            )
        }

        /**
         * Placeholder for a failed sale request; processLoginResult stores a promotion only when
         * the response code is 1.
         */
        private fun emptyUserSale(it: Throwable): GetUserSaleResponse {
            return GetUserSaleResponse(
                null, 0, 0, ""
            )
        }
    }

    /**
     * Injected by injectLogin in onAttach; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spHelper: SharedPreferenceHelper
    lateinit var gson: Gson
    lateinit var dataHelper: BookListManager
    lateinit var reportManager: ErrorLogger

    private lateinit var mContext: Context
    /**
     * Set in onCreateView and cleared in onDestroy; bindViews and onCreateView throw
     * IllegalArgumentException if it is null.
     */
    private var binding: LoginBinding? = null
    /**
     * A new dialog is created for each login subscription in onStart and dismissed in
     * restoreLoginState.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * The host activity, cast in onAttach; it is nulled in onDestroy so later calls through the
     * safe call do nothing.
     */
    private var popupHelper: ItemActionListener? = null

    // view
    private lateinit var closeIv: ImageView
    private lateinit var emailEdt: EditText
    private lateinit var pwdEdt: EditText
    private lateinit var loginBtn: Button
    private lateinit var fogPwd: TextView
    private lateinit var logActionTv: TextView
    private lateinit var thirdPartyLoginTv: TextView
    private lateinit var agreementCbx: CheckBox

    /**
     * These lateinit fields must already be set by bindViews, which is why onCreateView calls this
     * method second.
     */
    private fun setClickListeners() {
        // Set click listeners
        closeIv.setOnClickListener(this)
        logActionTv.setOnClickListener(this)
        loginBtn.setOnClickListener(this)
        fogPwd.setOnClickListener(this)
        thirdPartyLoginTv.setOnClickListener(this)
    }

    private fun requestUserSale(
        token: String,
        deviceId: String
    ): Observable<GetUserSaleResponse> {
        // onErrorReturn swaps any request error for the placeholder, so a failed sale lookup never
        // fails the login.
        return ApiProvider.getInstance().apiService.getSuitableActivityInfo(token, deviceId)
            .onErrorReturn { emptyUserSale(it) }

    }

    private fun requestCategory(
        token: String,
        deviceId: String
    ): Single<CategoryResponse> {
        return ApiProvider.getInstance().apiService.getServerCategoryInfo(token, deviceId)
            .onErrorReturn { categoryFromError(it) }
    }

    /**
     * Builds the fragment component on top of the application's base component, found through the
     * host activity.
     */
    private fun createComponent(): UiInjector {
        return FragmentComponent.builder()
            .baseComponent(NeatApplication.from(activity).baseComponent)
            .build()
    }

    private fun requestUserProfile(
        token: String,
        deviceId: String
    ): Observable<UserProfileResponse> {
        // A profile error becomes the code-0 placeholder, and the Single is turned into an
        // Observable for zip.
        return ApiProvider.getInstance().apiService.getUserProfile(token, deviceId)
            .onErrorReturn { emptyUserProfile(it) }
            .toObservable()
    }

    /**
     * Checks run in a fixed order: agreement, then empty fields, then email format. Each failure
     * shows a toast and sends no request.
     */
    private fun attemptLogin() {
        val email = emailEdt.text.toString()
        val pwd = pwdEdt.text.toString()

        if (!agreementCbx.isChecked) {
            ToastHelper.getInstance().show(
                activity,
                getString(R.string.agreement_warning)
            )
            return
        }

        if (InputValidator.isEmpty(email) || InputValidator.isEmpty(pwd)) {
            ToastHelper.getInstance().show(
                activity,
                getString(R.string.email_pwd_empty)
            )
            return
        }
        if (InputValidator.isValidEmail(email)) {

            val androidVersion = DeviceInfo2.getAndroidVersion(requireContext())
            val deviceModel = DeviceInfo2.getDeviceModel()
            val deviceId = spHelper.getDeviceId()

            LogUtils.log("登录测试", "$email $deviceId $androidVersion $deviceModel")

            // The password goes through encryptPassword before it is sent. throttleFirst passes
            // the first emission and drops any others within the next 300 ms.
            val loginObs = ApiProvider.getInstance().apiService.login(
                email,
                InputValidator.encryptPassword(pwd),
                deviceId,
                androidVersion,
                deviceModel
            ).throttleFirst(300, TimeUnit.MILLISECONDS)

            // Network work runs on an IO scheduler and results are handled on the main thread.
            // doFinally re-enables the button after completion, error or disposal.
            loginObs.flatMap { loginResponse: LoginResponse ->
                handleLoginResponse(this, deviceId, email, loginResponse)
            }.compose(SchedulerTransformer.ioToMain())
                .doFinally { restoreLoginState() }
                .subscribe(object : ApiObserver<CategoryResponse>() {
                    // Shown with mContext, which onAttach stores as the host activity.
                    override fun onFailure(e: ApiException) {
                        ToastHelper.getInstance().show(mContext, e.message)
                    }

                    override fun onSuccess(response: CategoryResponse) {
                        showLoginTip(response)
                    }

                    // The response is not read; the host is notified with loginBtn and action 1,
                    // the same call the default onClick branch makes.
                    fun showLoginTip(response: CategoryResponse) {
                        popupHelper?.onItemAction(loginBtn, 1, null)
                    }

                    // Stores the disposable under TAG_LOGIN so onDestroyView can drop it. It then
                    // blocks repeat taps, hides the keyboard and shows the loading dialog while
                    // the request runs.
                    override fun onStart(d: Disposable) {
                        DownloadManager.getInstance().add(
                            TAG_LOGIN,
                            d
                        )
                        loginBtn.isEnabled = false
                        KeyboardUtils.hideKeyboard(emailEdt)
                        loadingDialog = LoadingDialog.newInstance()
                        loadingDialog?.showDialog(fragmentManager)
                    }

                    // The membership name is read after processLoginResult has saved the new
                    // profile, so the event reflects the account just signed in.
                    override fun onComplete() {
                        reportManager.logEvent(
                            "login",
                            "content_type",
                            spHelper.getMembershipName()
                        )
                    }
                })
        } else {
            ToastHelper.getInstance().show(
                activity,
                getString(R.string.invalid_email_format)
            )
        }
    }

    /**
     * Reached through doFinally on every ending of the login chain, undoing what onStart set.
     */
    private fun restoreLoginState() {
        loadingDialog?.dismissDialog()
        loginBtn.isEnabled = true
    }

    /**
     * Requires binding to be set and spHelper to be injected; onCreateView sets binding just
     * before calling this.
     */
    private fun bindViews(){
        // View binding initialization
        val binding = this.binding ?: throw IllegalArgumentException("Required value was null.")
        closeIv = binding.closeIcon
        emailEdt = binding.emailInput
        pwdEdt = binding.passwordInput
        loginBtn = binding.loginButton
        fogPwd = binding.forgetPasswordText
        logActionTv = binding.logActionText
        agreementCbx = binding.agreementCheckBox
        val agreementTv = binding.agreementText
        thirdPartyLoginTv = binding.existingUserText
        val linearLayoutDivider1 = binding.divider1
        val divider2 = binding.divider2
        // This local shadows the field of the same name. Both views are hidden on the international
        // server, see the next lines.
        val thirdPartyLoginTv = binding.thirdPartyText
        // Both dividers and both third-party text views share one server flag and are shown only
        // when it is false.
        val internationalServer: Boolean = spHelper.isInternationalServer()
        linearLayoutDivider1.setVisible(!internationalServer)
        divider2.setVisible(!internationalServer)
        thirdPartyLoginTv.setVisible(!internationalServer)
        this.thirdPartyLoginTv.setVisible(!internationalServer)

        // API 24 and later need the flags overload of fromHtml; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            agreementTv.text = Html.fromHtml(getString(R.string.agreement), Html.FROM_HTML_MODE_LEGACY)
        } else {
            agreementTv.text = Html.fromHtml(getString(R.string.agreement))
        }
        // Without LinkMovementMethod, links in the agreement HTML would render but not respond to
        // taps.
        agreementTv.movementMethod = LinkMovementMethod.getInstance()

        // The agreement starts checked on the international server, so the first check in attemptLogin
        // passes there unless the user unchecks it.
        agreementCbx.isChecked = spHelper.isInternationalServer()

        // onCreateActionMode returns false, so the text selection action mode never opens on the
        // email field.
        val selectionCallback = SelectionCallback()
        emailEdt.customSelectionActionModeCallback = selectionCallback

        setHints()
        focusEmail()
    }

    private fun focusEmail(){
        //focus
        emailEdt.requestFocus()
    }

   /**
    * Both hints are sized to 15 with dip set to true, so the size scales with screen density.
    */
   private fun setHints(){
       // hint
       val hintEmail = getString(R.string.enter_email)
       val hintPwd = getString(R.string.login_enter_pwd)

       val spannableStringEmail = SpannableString(hintEmail)
       val spannableStringPwd = SpannableString(hintPwd)

       val absoluteSizeSpan =
           AbsoluteSizeSpan(15, true)
       spannableStringEmail.setSpan(
           absoluteSizeSpan,
           0,
           spannableStringEmail.length,
           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
       )
       spannableStringPwd.setSpan(
           absoluteSizeSpan,
           0,
           spannableStringPwd.length,
           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
       )
       // SpannedString makes an immutable copy of the styled hint text.
       emailEdt.hint = SpannedString(spannableStringEmail)
       pwdEdt.hint = SpannedString(spannableStringPwd)
   }

    /**
     * Membership type is worked out by spHelper from the profile body before it is stored with the
     * token and other fields.
     */
    private fun saveUserProfile(
        email: String,
        token: String,
        body: UserProfileResponse,
        type: Int
    ) {
        val membershipType = spHelper.getMembershipType(body)

        spHelper.saveUserInfo(
            email,
            token,
            body.avatar,
            body.nickName,
            membershipType,
            type,
            body.membershipExpireTime
        )
    }

    /**
     * Injection runs before super.onAttach and before any view is created, because bindViews needs
     * spHelper. The cast throws ClassCastException if the host is not an AccountActivity.
     */
    override fun onAttach(context: Context) {
        createComponent().injectLogin(this)
        super.onAttach(context)
        popupHelper = context as AccountActivity
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters: inflate sets binding, bindViews fills the lateinit views, then listeners
        // are attached to them.
        binding = LoginBinding.inflate(inflater, container, false)
        bindViews()
        setClickListeners()
        return binding?.root ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * Drops the TAG_LOGIN entry that onStart added for the login subscription.
     */
    override fun onDestroyView() {
        KeyboardUtils.hideKeyboard(emailEdt)
        DownloadManager.getInstance().remove(TAG_LOGIN)
        super.onDestroyView()
    }

    /**
     * Clearing popupHelper here turns any later safe-call notification from the observer into a
     * no-op.
     */
    override fun onDestroy() {
        popupHelper = null
        binding = null
        super.onDestroy()
    }

    /**
     * The login button and the default branch both go through ClickGuard, so a quick second tap is
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.beldedex.neatreader.r2.main.R.id.btn_go_login -> {
                if (ClickGuard.isNotDoubleClick()) {
                    attemptLogin()
                }
            }
            com.beldedex.neatreader.r2.main.R.id.tv_log_action -> {
                // With a back stack, the action text returns to the previous screen. Otherwise it
                // opens sign-up, but only when the current destination is the login fragment. The
                // !! throws if the fragment is detached.
                if (fragmentManager!!.backStackEntryCount > 0) {
                    // back to the previous screen
                    Navigation.findNavController(v).navigateUp()
                } else {
                    val destinationFragmentId = Navigation.findNavController(v).currentDestination
                        ?.id
                    if (destinationFragmentId == com.beldedex.neatreader.r2.main.R.id.fgt_login) {
                        Navigation.findNavController(v).navigate(com.beldedex.neatreader.r2.main.R.id.action_to_sign_up)
                    }
                }
            }

            else -> {
                // All other registered views, such as close, forgot password and third-party text,
                // are passed to the host with action 1.
                if (ClickGuard.isNotDoubleClick()) {
                    popupHelper?.onItemAction(v, 1, null)
                }
            }
        }
    }


    /**
     * Returns false from every creation and prepare callback, which stops the selection menu from
     * opening on the field that uses it.
     */
    class SelectionCallback internal constructor() : ActionMode.Callback {
        override fun onCreateActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean {
            return false
        }

        override fun onPrepareActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean {
            return false
        }

        override fun onActionItemClicked(
            mode: ActionMode,
            item: MenuItem
        ): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {}
    }
}
