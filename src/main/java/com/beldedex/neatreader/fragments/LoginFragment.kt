/*
 * Shows the login screen inside the account activity, checks the typed email and password, and
 * signs in through the network API. Views are looked up and wired in onCreateView; button clicks
 * go through onClick, which either handles login and sign-up itself or hands the click to the
 * hosting activity. A successful login starts three requests in parallel (category, user profile,
 * user sale) that are zipped so their results are saved to SharedPreferenceHelper together. The
 * login subscription is registered under TAG_LOGIN and cancelled when the view is destroyed. The
 * loading dialog and the login button state are restored in one place.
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

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import app.callback2.DataItemListener

import com.google.gson.Gson
import com.beldedex.neatreader.apiclient.NetworkManager
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.database.datautils.BookShelfManager
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.model.CategoryResponse
import com.beldedex.neatreader.r2.model.LoginResponse
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse
import com.beldedex.neatreader.r2.nrshared.utils.ClickUtils
import com.beldedex.neatreader.r2.nrshared.utils.DeviceUtils
import com.beldedex.neatreader.r2.nrshared.utils.MembershipUtils
import com.beldedex.neatreader.r2.nrshared.utils.ToastUtils
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.InputMethodHelper
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.setVisible

import app.di.FragmentInjector
import app.di.FragmentsComponent

import app.dialog.LoadingDialog

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.i0
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import logging.Logger

import membership.MembershipInfo

import app.sync2.UserProfileResponse

import logging.ErrorLogger

import rx.ApiObserver
import rx.DownloadManager
import rx.RxSchedulers

class LoginFragment : Fragment(), View.OnClickListener {

    private lateinit var emailEdt: EditText
    private lateinit var pwdEdt: EditText
    private lateinit var loginBtn: Button
    private lateinit var fogPwd: TextView
    private lateinit var logActionTv: TextView
    private lateinit var closeIv: ImageView
    @Inject
    lateinit var spHelper: SharedPreferenceHelper
    @Inject
    lateinit var gson: Gson
    /**
     * Holds the hosting AccountActivity as a listener. It is cleared in R0, and every call through
     * it uses ?., so a click or result that arrives after that does nothing.
     */
    private var accountHost: DataItemListener? = null
    @Inject
    lateinit var dataManager: BookShelfManager

    private lateinit var mContext: Context
    /**
     * A new dialog is created for each login attempt in onStart. It stays null until the first
     * attempt, so the dismiss in onLoginFinished is null-safe.
     */
    private var loadingDialog: LoadingDialog? = null
    private lateinit var agreementCbx: CheckBox
    @Inject
    lateinit var reportManager: ErrorLogger
    private lateinit var thirdPartyLoginTv: TextView

    /**
     * Because onCreateActionMode returns false, Android aborts the text-selection action mode. The
     * email field attached to this callback therefore shows no copy/paste menu.
     */
    class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }
    }

    /**
     * Injection runs before super.onAttach so the injected fields exist as early as possible. The
     * cast means this fragment can only be attached to an AccountActivity; any other host throws
     * ClassCastException here.
     */
    override fun onAttach(context: Context) {
        buildComponent().inject(this@LoginFragment)
        super.onAttach(context)
        this.accountHost = context as AccountActivity
        this.mContext = context
    }

    private fun buildComponent(): FragmentInjector {
        return FragmentsComponent.builder()
            .baseComponent(NeatApplication.get(T()).baseComponent)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_login, container, false)
        bindViews(root as View)
        bindListeners()
        return root
    }

    /**
     * Cancels whatever was added under TAG_LOGIN in onStart, so a login still in flight does not
     * later touch views that no longer exist.
     */
    override fun onDestroyView() {
        InputMethodHelper.hideKeyboard(emailEdt)
        DownloadManager.getInstance().cancel(TAG_LOGIN)
        super.onDestroyView()
    }

    /**
     * Drops the activity reference so later results cannot call back into it.
     */
    override fun R0() {
        accountHost = null
        super.R0()
    }

    private fun bindViews(root: View) {
        closeIv = root.findViewById(R.id.iv_close)
        emailEdt = root.findViewById(R.id.edt_email)
        pwdEdt = root.findViewById(R.id.edt_pwd)
        loginBtn = root.findViewById(R.id.btn_go_login)
        fogPwd = root.findViewById(R.id.tv_forget_pwd)
        logActionTv = root.findViewById(R.id.tv_log_action)
        agreementCbx = root.findViewById<AppCompatCheckBox>(R.id.cbx_agreement)
        val agreementTv = root.findViewById<TextView>(R.id.tv_agreement)
        thirdPartyLoginTv = root.findViewById(R.id.tv_existing_user)

        val divider1 = root.findViewById<View>(R.id.v_divider1)
        val divider2 = root.findViewById<View>(R.id.v_divider2)
        val thirdPartyTypeTv = root.findViewById<View>(R.id.tv_third_party)

        // On the special server, the third-party login row and both dividers are hidden. The
        // agreement box starts checked there, so login is not blocked by the agreement check in
        // attemptLogin.
        val isSpecialServer = spHelper.isSpecialServer()
        divider1.setVisible(!isSpecialServer)
        divider2.setVisible(!isSpecialServer)
        thirdPartyTypeTv.setVisible(!isSpecialServer)
        thirdPartyLoginTv.setVisible(!isSpecialServer)

        // FROM_HTML_MODE_LEGACY needs API 24 (N). Older devices use the deprecated one-argument
        // overload. LinkMovementMethod is what makes the links in the agreement text clickable.
        val agreementFormatTxt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.agreement), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(getString(R.string.agreement))
        }
        agreementTv.text = agreementFormatTxt
        agreementTv.movementMethod = LinkMovementMethod.getInstance()
        agreementCbx.isChecked = spHelper.isSpecialServer()

        emailEdt.customSelectionActionModeCallback = ActionModeCallback()
        setHints()
        focusEmail()
    }

    private fun focusEmail() {
        emailEdt.requestFocus()
    }

    /**
     * Hints are wrapped in an AbsoluteSizeSpan so they render at a fixed 15 dp, whatever text size
     * the EditText itself uses. One span instance is set on both strings.
     */
    private fun setHints() {
        val txt1 = getString(R.string.enter_email)
        val txt2 = getString(R.string.login_enter_pwd)
        val ss1 = SpannableString(txt1)
        val ss2 = SpannableString(txt2)
        val ssAbsoluteSizeSpan = AbsoluteSizeSpan(15, true) //true设置dp
        ss1.setSpan(ssAbsoluteSizeSpan, 0, ss1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss2.setSpan(ssAbsoluteSizeSpan, 0, ss2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        emailEdt.hint = SpannedString(ss1)
        pwdEdt.hint = SpannedString(ss2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // ClickUtils.isClickAllowed filters rapid repeated taps so only one login request is
            // started per burst.
            R.id.btn_go_login -> {//点击login
                if (ClickUtils.isClickAllowed()) {
                    attemptLogin()
                }
            }
            R.id.tv_log_action -> { //点击注册
                //signup很特殊，是fragment跳转到fragment, 不会调用到accountHost即accountActivity
                val navController = Navigation.findNavController(v)
                // If the back stack is not empty, sign-up is assumed to be already underneath, so
                // the screen navigates up instead of pushing a second copy. Navigating only when
                // the current destination is fgt_login stops a double tap from firing the action
                // from the wrong destination. fragmentManager is force-unwrapped and throws if the
                // fragment is detached.
                val backStackEntryCount = fragmentManager!!.backStackEntryCount

                if (backStackEntryCount > 0) {
                    navController.navigateUp()
                } else {
                    val current = navController.currentDestination
                    if (current != null && current.id == R.id.fgt_login) {
                        navController.navigate(R.id.action_to_sign_up)
                    }
                }
            }

            else -> {
                if (ClickUtils.isClickAllowed()) {
                    accountHost?.onDataItemAction(v, 1, null)
                }
            }
        }
    }

    /**
     * The checks run in order (agreement, then empty fields, then email format). The first failure
     * shows a toast and returns without any network call. For example, an unchecked agreement box
     * with empty fields reports only the agreement warning.
     */
    private fun attemptLogin() {
        val email = emailEdt.text.toString()
        val pwd = pwdEdt.text.toString()
        if (!agreementCbx.isChecked) {
            ToastUtils.getInstance().showLong(T(), getString(R.string.agreement_warning))
            return
        }

        if (MembershipUtils.isEmpty(email) || MembershipUtils.isEmpty(pwd)) {
            ToastUtils.getInstance().showLong(T(), getString(R.string.email_pwd_empty))
            return
        }

        if (!MembershipUtils.isEmailValid(email)) {
            ToastUtils.getInstance().showLong(T(), getString(R.string.invalid_email_format))
            return
        }

        val platform = DeviceUtils.getPlatformName(requireContext())
        val deviceInfo = DeviceUtils.getDeviceInfoJson()
        // Only the encoded password is sent. The raw pwd string is not passed to the API.
        val purePwd = MembershipUtils.encodePwd(pwd)
        val deviceId = spHelper.deviceId

        LogUtils.log("登录测试", "${email} $deviceId $platform $deviceInfo")

        // flatMap turns a successful login into the zipped follow-up requests. applySchedulers
        // sets the threads, and doFinally restores the UI on success, error and disposal alike.
        NetworkManager.instance.api.login(email, purePwd, deviceId, platform, deviceInfo)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .flatMap { loginInfo -> loginFlow(deviceId, email, loginInfo) }
            .compose(RxSchedulers.applySchedulers())
            .doFinally { onLoginFinished() }
            .subscribe(object : ApiObserver<CategoryResponse>() {
                // Errors from the login call and the Observable.error built in loginFlow for a
                // non-1 code end up here as toasts.
                override fun onFailure(e: ApiException) {
                    ToastUtils.getInstance().showLong(mContext, e.message)
                }

                override fun onSuccess(result: CategoryResponse) {
                    // loginBtn is passed as the source view so the host can tell a completed login
                    // apart from the clicks forwarded in onClick.
                    accountHost?.onDataItemAction(loginBtn, 1, null)
                }

                // Runs before any request. It registers the disposable for cancellation in
                // onDestroyView, disables the button against re-submission and shows the loading
                // dialog.
                override fun onStart(disposable: Disposable) {
                    DownloadManager.getInstance().add(TAG_LOGIN, disposable)
                    loginBtn.isEnabled = false
                    InputMethodHelper.hideKeyboard(emailEdt)

                    loadingDialog = LoadingDialog.newInstance()
                    loadingDialog?.showDialog(fragmentManager)
                }

                // After a successful stream ends, the login event is reported with the membership
                // name that saveUserInfo may just have stored.
                override fun onComplete() {
                    reportManager.logEvent(
                        "login",
                        "content_type",
                        spHelper.membershipByName
                    )
                }
            })
    }

    /**
     * Called from doFinally, so the button is re-enabled and the dialog dismissed whether the
     * attempt succeeded, failed or was cancelled.
     */
    private fun onLoginFinished() {
        loadingDialog?.dismissIfShowing()
        loginBtn.isEnabled = true
    }

    /**
     * Only login code 1 proceeds. The token from that response is used for all three follow-up
     * requests. Any other code becomes an error carrying the server message, which ends the chain
     * before anything is saved.
     */
    private fun loginFlow(
        deviceId: String,
        email: String,
        loginInfo: LoginResponse
    ): ObservableSource<CategoryResponse> {

        Logger.debug("返回测试1, $loginInfo")
        return when (loginInfo.code) {//判断是否登录成功----1
            1 -> { //返回的code为1表示登录成功

                val token = loginInfo.token//获取token
                val userProfileObservable: Observable<UserProfileResponse> =
                    fetchUserProfile(loginInfo.token, deviceId)// 创建用户额观察者
                val userSaleObservable: Observable<GetUserSaleResponse> =
                    fetchUserSale(loginInfo.token, deviceId)

                //获取书籍分类
                val categoryObservable: Observable<CategoryResponse> = fetchCategory(
                    token,
                    deviceId
                ).toObservable()

                // zip emits once, when all three sources have produced an item. Each source
                // replaces its errors with a fallback response through onErrorReturn, so a failed
                // secondary request does not fail the login. Each part is then saved only if its
                // own status check passes.
                Observable.zip(
                    categoryObservable,
                    userProfileObservable,
                    userSaleObservable,
                    { categoryRes, userProfileInfo, userSaleInfo ->
                        Logger.debug("返回测试2.1, $categoryRes")
                        Logger.debug("返回测试2.2, $userProfileInfo")
                        Logger.debug("返回测试2.3, $userSaleInfo")

                        // Profile codes 1 and 2 are both treated as valid and saved with action 3.
                        // Any other code leaves the stored user info untouched.
                        if (userProfileInfo.code == 1 || userProfileInfo.code == 2) {
                            saveUserInfo(email, loginInfo.token, userProfileInfo, 3)
                        }

                        if (userSaleInfo.statusCode == 1) {
                            spHelper.saveUserPromotion(MembershipInfo(null, userSaleInfo.activityData!!.activityUnixExpireTime))
                        }

                        if (categoryRes.code == 1) {
                            spHelper.saveBookCategory(
                                categoryRes.categoryInfo,
                                categoryRes.categoryUpdateTime
                            )
                        }

                        // categoryRes is emitted even when its code is not 1, so onSuccess fires
                        // once login itself succeeded, whatever the category result.
                        categoryRes
                    }
                )
            }

            else -> {
                Observable.error(Throwable("Error: ${loginInfo.message}"))
            }
        }
    }

    private fun saveUserInfo(
        email: String,
        token: String,
        userProfileInfo: UserProfileResponse,
        action: Int
    ) {
        // The membership type is derived from the profile before saving, so the stored membership
        // matches the profile fields saved alongside it.
        val membership = spHelper.resolveMembershipType(userProfileInfo)
        spHelper.saveUserInfo(
            email, token, userProfileInfo.avatar, userProfileInfo.nickName,
            membership, action, userProfileInfo.membershipExpireTime
        )
    }

    /**
     * All clickable views share this fragment as listener, and onClick dispatches on the view id.
     */
    private fun bindListeners() {
        closeIv.setOnClickListener(this)
        logActionTv.setOnClickListener(this)
        loginBtn.setOnClickListener(this)
        fogPwd.setOnClickListener(this)
        thirdPartyLoginTv.setOnClickListener(this)
    }

    /**
     * getUserProfile is converted with toObservable, while getUserSale is returned as is and
     * getCategory is converted by its caller. Each is turned into an Observable so it can go into
     * Observable.zip.
     */
    private fun fetchUserProfile(token: String, deviceId: String): Observable<UserProfileResponse> {
        return NetworkManager.instance.api.getUserProfile(token, deviceId).onErrorReturn {
            userProfileFallback(it)
        }.toObservable()
    }

    private fun fetchUserSale(token: String, deviceId: String): Observable<GetUserSaleResponse> {
        return NetworkManager.instance.api.getUserSale(token, deviceId).onErrorReturn {
            userSaleFallback(it)
        }
    }

    private fun fetchCategory(token: String?, deviceId: String): i0<CategoryResponse> {
        return NetworkManager.instance.api.getCategory(token, deviceId).onErrorReturn {
            categoryFallback(it)
        }
    }

    /**
     * The error is not read. A fixed empty profile is returned so that zip can still emit.
     */
    private fun userProfileFallback(error: Throwable): UserProfileResponse {
        return UserProfileResponse(0, "", "", null, null, "", 0, "", "", "", "", "", 0L, 0, 0)
    }

    /**
     * Unlike the other fallbacks, this one keeps the error message by building the response with
     * CategoryResponse.error.
     */
    private fun categoryFallback(error: Throwable): CategoryResponse {
        return CategoryResponse.error(error.message)
    }

    private fun userSaleFallback(error: Throwable): GetUserSaleResponse {
        return GetUserSaleResponse(null, 0, 0, "")
    }

    companion object {
        /**
         * Shared key for DownloadManager.add in onStart and cancel in onDestroyView. Both must use
         * the same value for cancellation to reach the login request.
         */
        private const val TAG_LOGIN = "LOGIN"
        private const val AGREEMENT_EN = "Neat Reader End User Terms of Service"
    }
}
