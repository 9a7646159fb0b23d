/*
 * Shows a membership order passed in as JSON and starts a WeChat payment for it. onAttach injects
 * the Gson, preference and payment helpers. onViewCreated registers the WeChat API, fills the
 * order views and wires the checkout button, and onDestroyView undoes this. A checkout tap with
 * the WeChat radio checked asks the server for a WeChat order, sending the order id and the amount
 * read back from the final price text, and hands a response with code 1 to the payment manager.
 * The checkout button is disabled while that request runs and is enabled again on error or on
 * resume.
 */
package com.beldedex.neatreader.r2.fragments.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.api.ApiProvider
import com.google.gson.Gson
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.OrderData
import com.beldedex.neatreader.model.WxOrderResponse
import com.beldedex.neatreader.r2.ui.AccountActivity
import com.beldedex.neatreader.utils.PaymentManager
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import app.di.component.MembershipComponent
import app.di.component.MembershipInjector
import app.databinding.MembershipPaymentBinding
import app.databinding.ToolbarTitleBinding
import app.dialog.LoadingDialog
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import app.listener.ItemActionListener
import logging.Logger
import app.di.module.MembershipModule
import rx.DownloadManager
import rx.SchedulerTransformer
import app.reader.util.ClickGuard
import app.reader.util.ToastHelper

class MembershipPaymentFragment :
    Fragment(),
    View.OnClickListener {

    /**
     * Null outside the span from onCreateView to onDestroyView, so every use goes through a safe
     * call.
     */
    private var binding: MembershipPaymentBinding? = null
    private var toolbarBinding: ToolbarTitleBinding? = null
    private var hostActivity: ItemActionListener? = null
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Set only by showOrderInfo from the ORDER_DATA argument, and startWxPayment reads its order
     * id later.
     */
    private lateinit var orderData: OrderData
    private lateinit var checkOutBtn: Button

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var sharedPrefHelper: SharedPreferenceHelper

    @Inject
    lateinit var payUtils: PaymentManager

    /**
     * 展示订单信息
     * @param view
     */
    private fun showOrderInfo(view: View) {
        //获取订单确定按钮
        checkOutBtn = view.findViewById(R.id.btn_member_checkout)
        // Needs the ORDER_DATA argument holding OrderData JSON; with no arguments none of the
        // order views are filled.
        arguments?.apply {
            //获取订单数据
            val data = getString(ORDER_DATA)
            //解析成java对象
            orderData = gson.fromJson(data, OrderData::class.java)
            binding?.apply {
                typeText?.text = getString(if (orderData.data.type == 0) com.beldedex.neatreader.r2.nrshared.R.string.payment_type_year else com.beldedex.neatreader.r2.nrshared.R.string.payment_type_life_time)
            }
            //取出价格
            var price = orderData.data.price.toString()
            // Only a value with a decimal point is trimmed, so "200" keeps its zeros, while
            // "198.50" becomes "198.5" and "198.0" becomes "198." and then "198".
            if(price.indexOf(".") > 0){
                //正则表达式，去掉多余的"0"
                price = price.replace("0+?$".toRegex(),"")
                //正则表达式，如果"."后面已经没有数字了去掉多余的点
                price = price.replace("[.]$".toRegex(),"")
            }
            binding?.apply {
                priceText?.text = String.format(getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_price_format), price)
            }
            binding?.apply {
                finalPriceText?.text = String.format(getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_price_format), price)
            }
            binding?.apply {
                orderIdText?.text = String.format(getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_order_id), orderData.data.orderId)
            }
            // Type 0 gets the formatted expiry time, and any other type gets the lifetime text,
            // matching the label chosen above.
            if (orderData.data.type == 0) {
                binding?.apply { orderExpText?.text = String.format(getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_exp), orderData.data.expireTime) }
            } else {
                binding?.apply { orderExpText?.text = getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_exp_lifetime) }
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = requireNotNull(toolbarBinding).toolbar
        // The host must be an AppCompatActivity. The built-in title is hidden so that the layout's
        // titleText carries the title.
        with(requireActivity() as AppCompatActivity) {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
        toolbarBinding?.apply { titleText?.text = getString(com.beldedex.neatreader.r2.nrshared.R.string.member_title) }
        toolbar.let {
            it.setNavigationIcon(R.drawable.ic_nav_back)
            it.setNavigationOnClickListener { view -> onBackClicked(view) }
        }
    }

    private fun onBackClicked(view: View) {
        // No real close view is tapped here. A bare View is given the iv_close id so that
        // onItemAction receives that id with action 0x7.
        val dummy = View(requireContext())
        dummy.id = R.id.iv_close
        hostActivity?.onItemAction(dummy, 0x7, null)
    }

    private fun setCheckoutListener() {
        checkOutBtn.setOnClickListener(this)
    }

    private fun handleNoPaymentSelected() {
        // 其他支付方式暂不处理
    }

    private fun startWxPayment() {
        // Returns with a toast when WeChat is not installed, before any request is made or any
        // dialog is shown.
        if (!payUtils.isWxInstalled()) {
            ToastHelper.getInstance().show(context, getString(com.beldedex.neatreader.r2.nrshared.R.string.invalid_wechat_pay))
            return
        }
        val amount = extractPriceAmount()
        Logger.tagged("测试订单wx").info(amount)
        val wxApi = ApiProvider.getInstance().apiService
        wxApi.createWeiXinOrder(orderData.data.orderId, amount)
            .compose(SchedulerTransformer.schedulers())
            .doFinally { dismissLoading() }
            .subscribe(object :SingleObserver<WxOrderResponse>{
                override fun onSuccess(response: WxOrderResponse) {
                    // Only code 1 goes on to the WeChat pay request. Any other code shows a toast
                    // and leaves the button disabled until onResume.
                    if(response.code == 1){
                        //支付请求成功
                        payUtils.sendWxPayRequest(response)
                        return
                    }
                    //显示Toast提示
                    ToastHelper.getInstance().show(context, getString(com.beldedex.neatreader.r2.nrshared.R.string.create_wx_order_failure))
                }

                // Runs before onSuccess or onError, so loadingDialog is set before doFinally
                // dismisses it. The disposable is stored under CREATE_WX_ORDER so that
                // onDestroyView can remove it.
                override fun onSubscribe(d: Disposable) {
                    //加入列表
                    DownloadManager.getInstance().addDisposable(CREATE_WX_ORDER, d)
                    loadingDialog =LoadingDialog.newInstance()
                    loadingDialog.showLoadingDialog(parentFragmentManager)
                    checkOutBtn.isEnabled = false
                }
                override fun onError(e: Throwable) {
                    ToastHelper.getInstance().showError(context, e.message)
                    checkOutBtn.isEnabled = true
                }
            })
    }

    private fun createComponent(): MembershipInjector {
        return MembershipComponent.builder()
            .setAppComponent(NeatApplication.from(context).baseComponent)
            .setModule(MembershipModule(requireContext()))
            .build()
    }

    private fun dismissLoading() {
        loadingDialog.dismissDialog()
    }

    private fun extractPriceAmount(): String {
        // The amount sent is the displayed final price without whatever payment_price_format puts
        // before the number (a currency sign, or nothing).
        val text = binding?.finalPriceText?.text.toString()
        // Drops only the leading non-digits, so a final price text of "X198.5" sends "198.5";
        // anything after the number is kept.
        return text.trimStart { !it.isDigit() }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the injected fields are ready before any view
        // callback. The host must be an AccountActivity, or the cast throws.
        createComponent().injectPayment(this)
        super.onAttach(context)
        hostActivity = context as AccountActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rebind = MembershipPaymentBinding.inflate(inflater, container, false)
        // The toolbar is bound from the same root view, so its views must be part of this
        // fragment's layout.
        toolbarBinding = ToolbarTitleBinding.bind(rebind.root)
        binding = rebind
        return binding?.root
    }

    override fun onDestroyView() {
        hostActivity = null
        // Removes the pending order request and unregisters the WeChat API that onViewCreated
        // registered, and does this before the bindings are cleared.
        DownloadManager.getInstance().removeDisposable(CREATE_WX_ORDER)
        payUtils.unregisterWxApi()
        binding = null
        toolbarBinding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // 恢复结算按钮可点击
        if (this::checkOutBtn.isInitialized) {
            if (!checkOutBtn.isEnabled) {
                checkOutBtn.isEnabled = true
            }
        }
    }

    override fun onClick(view: View) {
        // A second quick tap is ignored.
        if (!ClickGuard.isNotDoubleClick()) {
            return
        }
        if (R.id.btn_member_checkout != view.id) {
            return
        } else if (binding?.paymentGroup?.checkedRadioButtonId == R.id.rbtn_wxpay) {
            startWxPayment()
            return
        }
        handleNoPaymentSelected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //注册微信接口
        payUtils.registerWxApi()
        showOrderInfo(view)
        setupToolbar()
        setCheckoutListener()
    }

    companion object {
        /**
         * Argument key for the order JSON that showOrderInfo parses.
         */
        const val ORDER_DATA = "ORDER_DATA"
        private const val CREATE_WX_ORDER = "CREATE_WX_ORDER"
    }
}
