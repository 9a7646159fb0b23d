/*
 * Shows a membership introduction page in a WebView hosted by AccountActivity and drives the
 * purchase from it. The page URL is built from the saved sale promotion and the isMember flag. A
 * JavaScript bridge registered as "android" reports created orders, failures and selected product
 * ids, and each report is posted to the UI thread. When a load reaches 100 percent, the join
 * button's label is set, and that label decides the next click: on the intro URL it loads the
 * upgrade page, on any other page it starts payment. Checkout goes either to Google Play billing,
 * whose results are consumed and verified by the server, or to the activity through the
 * item-action listener.
 */
package com.beldedex.neatreader.r2.fragments.payment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.beldedex.neatreader.r2.apiclient.exception.OrderException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.GeneralResponse
import com.beldedex.neatreader.model.HandleGPayRequest
import com.beldedex.neatreader.model.OrderData
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.AnimationLoader
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.PaymentManager
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import app.api.ApiProvider
import app.di.component.MembershipComponent as DaggerMembershipComponent
import app.di.component.MembershipComponent
import app.di.module.MembershipModule
import app.databinding.MembershipIntroBinding
import app.databinding.RelativeTitleBarBinding
import app.dialog.LoadingDialog
import app.dialog.UnavailableDialog
import app.listener.ItemActionListener
import app.reader.util.ClickGuard
import helper.MembershipChecker
import app.reader.util.ReaderLinks
import app.reader.util.ToastHelper
import logging.ErrorLogger
import logging.Logger
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import rx.SchedulerTransformer
import javax.inject.Inject

/**
 * Acts as its own billing purchase listener, back-press handler and web-bridge callback, so all
 * purchase results come back through this instance.
 */
class MembershipIntroFragment : Fragment(), View.OnClickListener,
    MembershipWebBridge.MembershipOrderCallback, AccountActivity.BackPressHandler, PurchasesUpdatedListener {

    /**
     * Holds spHelper.isInternationalServer after the first read by isMember, so the edition stays
     * fixed for the life of this fragment.
     */
    private var memberCache: Boolean? = null

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var payUtils: PaymentManager

    @Inject
    lateinit var reportManager: ErrorLogger

    private var errorView: TextView? = null
    /**
     * Assigned in onClick before order creation and in PurchaseVerifyObserver.onSubscribe;
     * handleOrderCreated, handleOrderFailed and doFinally dismiss it, so it must be assigned
     * before they run.
     */
    private lateinit var loadingDialog: LoadingDialog
    private var binding: MembershipIntroBinding? = null
    private var titleBarBinding: RelativeTitleBarBinding? = null
    private var tipHelper: ItemActionListener? = null // obtained from AccountActivity
    private var webView: WebView? = null
    private lateinit var joinBtn: Button
    private var loadingLayout: LinearLayout? = null
    /**
     * Set by either onReceivedError overload and cleared in onPageStarted; while true, progress
     * updates leave the error view in place and onHiddenChanged reloads the intro page.
     */
    private var loadFailed = false
    /**
     * Created in setupWebView; the payment branch of onClick calls into it.
     */
    private lateinit var paymentJs: MembershipWebBridge

    private var progressBar: ProgressBar? = null

    /* ------ Fragment Lifecycle ------- */

    override fun onAttach(context: Context) {
        // super.onAttach is called inside injectDependencies, after injection, so the injected
        // fields are ready before the base class attach runs.
        injectDependencies(context)
    }

    private fun injectDependencies(context: Context) {
        buildInjector().injectIntro(this)
        super.onAttach(context)
        // The host must be an AccountActivity; any other host makes this cast throw
        // ClassCastException.
        val accountActivity = context as AccountActivity
        tipHelper = accountActivity
        accountActivity.setBackPressHandler(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The billing client is started only when isMember is true, with this fragment as the
        // purchase listener; onDestroyView disconnects billing in every case.
        if (isMember) {
            payUtils.initBillingClient(requireActivity(), this)
        }
        binding = MembershipIntroBinding.inflate(inflater, container, false)
        // The title bar is bound from the same root, so its views live inside the intro layout.
        titleBarBinding = RelativeTitleBarBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        setupTitle()
        bindJoinButton()
    }

    override fun onDestroyView() {
        // The WebView is removed from its parent before it is stopped, stripped of JavaScript and
        // destroyed.
        webView?.let {
            val parent = it.parent
            parent?.let { vg ->
                vg as ViewGroup
                vg.removeView(it)
            }
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.removeAllViews()
            it.destroy()
        }
        payUtils.disconnectBilling()
        binding = null
        titleBarBinding = null
        super.onDestroyView()
    }

    /**
     * Consumes back only when the WebView has history: it goes back one page and puts back the
     * intro title and close icon. For example, after join loads the upgrade page with a back icon,
     * back returns to the intro page and returns true.
     */
    override fun shouldInterceptBack(): Boolean = if (webView?.canGoBack() == true) {
        webView?.goBack()
        setTitleAndIcon(getString(R.string.member_intro_title), com.beldedex.neatreader.r2.main.R.drawable.ic_close)
        true
    } else
        false

    override fun onDetach() {
        (activity as AccountActivity).backPressHandler = null
        tipHelper = null
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reshowing a hidden fragment retries a load that failed while it was visible.
        if (!hidden) {
            reloadIfFailed()
        }
    }

    /**
     * Bridge calls are posted to the UI thread; if the fragment has no activity, the call is
     * dropped.
     */
    override fun onOrderCreated(orderBody: String?) {
        activity?.runOnUiThread { handleOrderCreated(orderBody) }
    }

    override fun onOrderCreationFailed(errorBody: String?) {
        activity?.runOnUiThread { handleOrderFailed(errorBody) }
    }

    override fun onProductSelected(productId: String) {
        activity?.runOnUiThread { handleProductSelected(productId) }
    }

    override fun onClick(v: View) {
        // Rapid repeat clicks are ignored.
        if (!ClickGuard.isNotDoubleClick()) return
        when (v.id) {
            com.beldedex.neatreader.r2.main.R.id.btn_membership_join -> {
                // This label is set in onProgressChanged for any finished page other than the
                // intro URL, so it marks the payment step.
                if (joinBtn.text == getString(R.string.member_payment)) {
                    if (isMember) {
                        // The page answers through onProductSelected, which goes on to checkout
                        // with the product id.
                        paymentJs.getUserSelectedProductId()
                    } else {
                        // The dialog shown here is dismissed by handleOrderCreated or
                        // handleOrderFailed.
                        loadingDialog = LoadingDialog().also {
                            it.showDialog(parentFragmentManager)
                        }
                        paymentJs.createNewMembershipOrder()
                    }
                } else {
                    // The upgrade URL embeds the user token, so it loads only when a token is
                    // saved; otherwise a snackbar with a no-op action is shown.
                    if (hasToken()) {
                        webView?.loadUrl(buildPurchaseUrl(true))
                        setTitleAndIcon(getString(R.string.member_upgrade), com.beldedex.neatreader.r2.main.R.drawable.ic_nav_back)
                    } else {
                        Snackbar.make(webView!!, R.string.plan_select_error, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.unavail_google_confirm) { }
                            .show()
                    }
                }
            }
            com.beldedex.neatreader.r2.main.R.id.iv_close -> onCloseClicked()
        }
    }

    /**
     * 谷歌支付结果回调
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        Logger.info("谷歌支付, 购买结果 :${result.debugMessage}, $purchases")

        // OK with a non-null list consumes and then verifies; USER_CANCELED shows a cancel toast;
        // any other code shows the message that payUtils maps from it.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            payUtils.consumePurchases(purchases)
            verifyPurchases(purchases)
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            ToastHelper.getInstance().show(context, getString(R.string.purchase_cancelled))
        } else {
            ToastHelper.getInstance().show(context, getString(R.string.purchase_error, payUtils.getBillingErrorMessage(result.responseCode)))
        }
    }

    /* ------- Private ------- */

    private fun bindViews() {
        // Throws IllegalStateException if run after onDestroyView has cleared binding.
        requireNotNull(binding).let {
            joinBtn = it.joinButton
            loadingLayout = it.pgsLayout
            progressBar = it.progressBar
            errorView = it.errorText
        }
        // The WebView is set up last because its callbacks use joinBtn, loadingLayout, progressBar
        // and errorView.
        setupWebView()
    }

    private fun bindJoinButton() {
        joinBtn.setOnClickListener(this)
    }

    private fun setupTitle() {
        titleBarBinding?.apply {
            titleText?.setText(R.string.member_intro_title)
            closeIcon?.setOnClickListener(this@MembershipIntroFragment)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // The WebView is built in code and added to introContainer instead of being declared in
        // the layout.
        webView = WebView(requireContext())
        try {
            binding?.introContainer?.addView(webView)
            paymentJs = MembershipWebBridge(webView, this)
            // Page JavaScript reaches the bridge object under the name "android".
            webView!!.addJavascriptInterface(paymentJs, "android")
            webView!!.settings.javaScriptEnabled = true
            webView!!.settings.loadWithOverviewMode = true
            webView!!.settings.useWideViewPort = true
            webView!!.isVerticalScrollBarEnabled = false
            webView!!.overScrollMode = View.OVER_SCROLL_NEVER

            // The first load is always the intro URL (canPromo false); refreshExpireTime runs once
            // the load has started.
            webView!!.loadUrl(buildPurchaseUrl(false))
            refreshExpireTime()
            webView!!.webViewClient = object : WebViewClient() {

                override fun onPageStarted(webView1: WebView?, s: String?, bitmap: Bitmap?) {
                    super.onPageStarted(webView1, s, bitmap)
                    // Clearing the flag here lets a later load hide the error view once progress
                    // reaches 100.
                    loadFailed = false
                }

                override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(webView, errorCode, description, failingUrl)
                    LogUtils.log("测试支付出错", "onReceivedError: ------->errorCode$errorCode:$description")
                    loadFailed = true
                    // connection and host lookup failures show the generic "connection aborted" text
                    when (errorCode) {
                        // Connect and host-lookup errors choose state 2, which shows the fixed
                        // string and ignores description; any other code chooses state 3, which
                        // shows description itself.
                        WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> setViewState(2, description)
                        else -> setViewState(3, description)
                    }
                }

                override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                    if (s != null) {
                        webView?.loadUrl(s)
                    }
                    return false
                }

                // This overload takes a WebResourceError; it maps codes to states the same way as
                // the older overload.
                override fun onReceivedError(webView: WebView?, request: WebResourceRequest?, error: WebResourceError) {
                    super.onReceivedError(webView, request, error)
                    LogUtils.log("测试支付出错", "onReceivedError: ------->errorCode${error.errorCode}:${error.description}")
                    loadFailed = true
                    when (error.errorCode) {
                        WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> setViewState(2, error.description.toString())
                        else -> setViewState(3, error.description.toString())
                    }
                }
            }
            webView!!.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // Progress is ignored after a failure, so the error view stays until a new
                    // page starts.
                    if (!loadFailed) {
                        if (newProgress == 100) {
                            context?.let {
                                loadingLayout?.animation = AnimationLoader.loadDimOutAnimation(it)
                            }
                            loadingLayout?.visibility = View.GONE
                            webView?.visibility = View.VISIBLE
                            // The button label comes from comparing the current URL with a freshly
                            // built intro URL. If the promotion expired since loading, the rebuilt
                            // URL loses its expiry query and the intro page is labeled for
                            // payment.
                            val url = view.url
                            if (url == buildPurchaseUrl(false)) {
                                joinBtn.setText(R.string.membership_join)
                            } else {
                                joinBtn.setText(R.string.member_payment)
                            }
                            joinBtn.visibility = View.VISIBLE
                        } else {
                            // Any progress below 100 shows the spinner and hides the join button
                            // through state 1.
                            setViewState(1, null)
                        }
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
            // 禁用长按
            webView!!.setOnLongClickListener { true }
            webView!!.isLongClickable = false
        } catch (e: Exception) {
            // UnsupportedOperationException gets a fixed WebView error message; any other
            // exception shows its localized message.
            if (e is UnsupportedOperationException) {
                ToastHelper.getInstance().showMessage(context, getString(R.string.error_webview))
            } else {
                ToastHelper.getInstance().showMessage(context, e.localizedMessage)
            }
        }
    }

    /**
     * 验证用户的pay token是否已保存
     */
    @Suppress("KotlinConstantConditions")
    private fun hasToken(): Boolean = spHelper.userToken != null

    /**
     * 将购买成功的订单发送到服务器进行验证
     */
    private fun verifyPurchases(purchases: List<Purchase>) {
        // The server call is posted to the UI thread and skipped when the fragment has no
        // activity.
        activity?.runOnUiThread { sendPurchaseToServer(purchases) }
    }

    private fun sendPurchaseToServer(purchases: List<Purchase>) {
        // Only the first purchase and its first product are sent; first() throws
        // NoSuchElementException on an empty list.
        val purchase = purchases.first()
        val request = HandleGPayRequest(
            spHelper.userToken,
            spHelper.deviceId,
            purchase.originalJson,
            payUtils.isSaleProduct(purchase.products.first()),
            purchase.signature
        )
        // doFinally dismisses the dialog that the observer shows in onSubscribe; the subscription
        // is disposed at the activity's ON_DESTROY.
        ApiProvider.getInstance().paymentApi.handlePayGoogleSuccess(request)
            .compose(SchedulerTransformer.applySchedulers())
            .doFinally { loadingDialog.dismissDialog() }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
            .subscribe(PurchaseVerifyObserver(this))
    }

    /**
     * 获取版本类型（国际版为 true）
     */
    private val isMember: Boolean
        get() {
            // Read lazily once; the !! holds because the cache is filled on the line above.
            if (null == memberCache) memberCache = spHelper.isInternationalServer
            return memberCache!!
        }

    /**
     * 构建用户购买会员的Url，促销未过期时附带 activityunixexpiretime 参数，
     * 作为参数传入webView中加载
     *
     * @param canPromo 为 true 时使用带用户参数的升级地址
     */
    private fun buildPurchaseUrl(canPromo: Boolean): String {
        // The URL gets the expiry query only while the promotion is not expired. For example, with
        // expireTime 100 and canPromo false, the result is membershipUrl +
        // "?activityunixexpiretime=100". With canPromo true, the suffix starts with "&" because
        // the formatted upgrade URL already carries a query.
        val promotion = spHelper.salePromotion
        val result: String
        if (canPromo) {
            if (!MembershipChecker.isSaleExpired(promotion)) {
                val base = buildUrlWithParams()
                // The !! relies on a non-expired result from isSaleExpired meaning the promotion
                // is present.
                val expire = "&$EXPIRE_TIME=${promotion!!.expireTime}"
                result = "$base$expire"
            } else {
                result = buildUrlWithParams()
            }
        } else {
            if (!MembershipChecker.isSaleExpired(promotion)) {
                val base = ReaderLinks.membershipUrl(isMember)
                val expire = "?$EXPIRE_TIME=${promotion!!.expireTime}"
                result = "$base$expire"
            } else {
                result = ReaderLinks.membershipUrl(isMember)
            }
        }
        Logger.info("会员购买流程, $result")
        return result
    }

    private fun onCloseClicked() {
        // Close first tries to step back in the WebView; only at the intro page does it send
        // action 6 to the activity.
        if (!shouldInterceptBack()) {
            tipHelper?.onItemAction(requireNotNull(titleBarBinding).closeIcon, 6, null)
        }
    }

    /**
     * orderInfo is a product id on the isMember path and the order JSON body on the other path;
     * the checkout_start event records which edition started it.
     */
    private fun checkout(orderInfo: String) {
        LogUtils.log("会员购买流程", "中国版，订单创建成功: $orderInfo")
        reportManager.logEvent("checkout_start", "content_type", if (isMember) "国际版" else "中国版")
        if (isMember) {
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                // With Play available, the purchase starts and the method returns; otherwise the
                // unavailable dialog of type 3 is shown.
                if (payUtils.isGooglePlayAvailable()) {
                    payUtils.purchaseProduct(fragmentActivity, orderInfo)
                    return
                }
                UnavailableDialog.newInstance(3).show(parentFragmentManager, "UN_LOGIN_ACTION_DIALOG")
            }
        } else {
            // When isMember is false, the order body goes to the activity with action code 7.
            tipHelper?.onItemAction(joinBtn, 7, orderInfo)
        }
    }

    private fun handleOrderCreated(body: String?) {
        loadingDialog.dismissDialog()
        // A null body shows the failure toast without a report; a body whose code is not 1 also
        // reports the body. Gson throws JsonSyntaxException on malformed JSON.
        if (body != null) {
            if (gson.fromJson(body, OrderData::class.java).code == 1) {
                checkout(body)
                return
            }
            ToastHelper.getInstance().showMessage(context, getString(R.string.order_create_failed))
            reportManager.reportError("订单创建失败", OrderException(body))
            return
        }
        ToastHelper.getInstance().showMessage(context, getString(R.string.order_create_failed))
    }

    private fun handleOrderFailed(errorBody: String?) {
        loadingDialog.dismissDialog()
        // The page's error body (if any) goes to the report; the user sees the generic message.
        val message = getString(R.string.order_create_failed)
        ToastHelper.getInstance().showMessage(context, message)
        // The report carries the page's error body, or the user-facing message when there is none.
        reportManager.reportError("订单创建失败", OrderException(errorBody ?: message))
    }

    private fun handleProductSelected(productCode: String) {
        // the product id arrives wrapped in quotes
        val productId = productCode.substring(1, productCode.length - 1)
        LogUtils.log("会员购买流程", "选中订单, productId: $productId")
        checkout(productId)
    }

    /**
     * The upgrade URL template is filled in order with OS, VERSION, user token and device id; a
     * null token is formatted as the text null.
     */
    private fun buildUrlWithParams(): String = String.format(ReaderLinks.upgradeUrl(isMember), OS, VERSION, spHelper.userToken, spHelper.deviceId)

    private fun refreshExpireTime() {
        val promotion = spHelper.salePromotion
        if (promotion != null) {
            // An outdated update time is reset to now and the promotion is saved again.
            if (DateUtils.isOutdated(promotion.updateTime)) {
                promotion.updateTime = DateUtils.currentTime()
                spHelper.saveSalePromotion(promotion)
            }
        }
    }

    private fun reloadIfFailed() {
        if (loadFailed) {
            webView?.loadUrl(buildPurchaseUrl(false))
            setTitleAndIcon(getString(R.string.member_intro_title), com.beldedex.neatreader.r2.main.R.drawable.ic_close)
        }
    }

    /**
     * @param state 1 加载中, 2 连接中断, 3 显示错误信息 [value]
     */
    private fun setViewState(state: Int, value: String?) {
        // The loading layout fades back in only if it was hidden; the join button is hidden in
        // every state.
        if (loadingLayout?.visibility == View.GONE) {
            loadingLayout?.animation = AnimationLoader.loadDimInAnimation(requireContext())
            loadingLayout?.visibility = View.VISIBLE
        }
        joinBtn.visibility = View.GONE
        when (state) {
            1 -> {
                progressBar?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
            }
            2 -> {
                webView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                errorView?.text = getString(R.string.connection_abort)
            }
            3 -> {
                webView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                errorView?.text = value
            }
        }
    }

    /**
     * Used on navigation so the title bar matches the page: close icon on the intro page, back
     * icon on the upgrade page.
     */
    private fun setTitleAndIcon(title: String, iconId: Int) {
        titleBarBinding?.let {
            it.titleText?.text = title
            it.closeIcon?.setImageResource(iconId)
        }
    }

    private fun buildInjector(): MembershipComponent = DaggerMembershipComponent.builder()
        .baseComponent(NeatApplication.from(context).baseComponent)
        .membershipModule(MembershipModule(requireContext()))
        .build()

    companion object {
        // OS and VERSION fill the first two slots of the upgrade URL template.
        const val OS = "android"
        const val VERSION = "20190101"

        // Query parameter carrying the promotion's expireTime in purchase URLs.
        private const val EXPIRE_TIME = "activityunixexpiretime"
    }

    /** 侦听会员验证结果 */
    private class PurchaseVerifyObserver(private val fragment: MembershipIntroFragment) : SingleObserver<GeneralResponse> {

        override fun onSuccess(t: GeneralResponse) {
            onVerifyResponse(t)
        }

        /**
         * Replaces the fragment's loadingDialog with a new one, which doFinally in
         * sendPurchaseToServer then dismisses.
         */
        override fun onSubscribe(d: Disposable) {
            fragment.loadingDialog = LoadingDialog.newInstance()
            fragment.loadingDialog.showDialog(fragment.parentFragmentManager)
        }

        /**
         * Network or parse failures only log and tell the user to contact support with the Play
         * receipt.
         */
        override fun onError(e: Throwable) {
            Logger.error(e, "谷歌支付")
            ToastHelper.getInstance().show(fragment.context, "Upgrade error, please contact customer service with your Google Play receipt for help")
        }

        private fun onVerifyResponse(response: GeneralResponse) {
            // Code 1 is the server's success value; the activity then shows its payment success
            // dialog.
            if (response.code == 1) {
                Logger.info("谷歌支付, 服务器验证成功: ${response.message}")
                (fragment.activity as AccountActivity).showPaymentSuccessDialog()
            } else {
                Logger.info("谷歌支付, 服务器验证失败: ${response.message}")
                ToastHelper.getInstance().show(fragment.context, "Upgrade error, please contact customer service with your Google Play receipt for help")
            }
        }
    }

    private abstract class OrderErrorBody
}
