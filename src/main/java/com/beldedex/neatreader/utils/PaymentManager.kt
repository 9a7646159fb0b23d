/*
 * Wraps two payment paths, Google Play in-app billing and WeChat Pay. For Google Play,
 * initBillingClient builds and connects a client. purchaseProduct then queries the product's
 * details and launches the billing flow, and results arrive at the listener passed to
 * initBillingClient. consumePurchases consumes a finished purchase, and disconnectBilling drops
 * the client. For WeChat, registerWxApi creates the API object that isWxInstalled and
 * sendWxPayRequest use, and unregisterWxApi clears it. Each path keeps its state in one nullable
 * field, so calls that need it before setup or after teardown are skipped.
 */
package com.beldedex.neatreader.utils

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.beldedex.neatreader.model.WxOrderResponse
import com.beldedex.neatreader.r2.nrshared.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import logging.Logger
import app.reader.util.ToastHelper

class PaymentManager(private val context: Context) {

	companion object {
		const val SALE1 = "int003"
		const val SALE2 = "int004"
	}

	/**
	 * This is null until initBillingClient runs and again after disconnectBilling.
	 */
	private var billingClient: BillingClient? = null
	/**
	 * This is null until registerWxApi runs and again after unregisterWxApi.
	 */
	private var wxApi: IWXAPI? = null

	/**
	 * region Google 支付
	 */

	fun isSaleProduct(productId: String) = productId == SALE1 || productId == SALE2

	/**
	 * A result of 0 from Google Play services counts as available; any other status gives false.
	 */
	fun isGooglePlayAvailable(): Boolean =
		com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.applicationContext) == 0

	/**
	 * Maps a billing response code to a localized message; codes without a case here, including 0,
	 * yield an empty string.
	 */
	fun getBillingErrorMessage(billingResponseCode: Int) =
		with(context) {
			when (billingResponseCode) {
				-3 -> getString(R.string.google_pay_timeout)
				-2 -> getString(R.string.google_pay_feature_not_supported)
				-1 -> getString(R.string.google_pay_disconnected)
				2 -> getString(R.string.google_pay_service_unavailable)
				3 -> getString(R.string.google_pay_billing_unavailable)
				4 -> getString(R.string.google_pay_item_unavailable)
				5 -> getString(R.string.google_pay_dev_error)
				7 -> getString(R.string.google_pay_already_owned)
				8 -> getString(R.string.google_pay_not_owned)
				else -> ""
			}
		}

	/**
	 * This must run before purchaseProduct or consumePurchases. The connection outcome goes to
	 * BillingListener, which only logs or shows a toast, while purchase results go to the given
	 * listener.
	 */
	fun initBillingClient(activity: Activity, purchasesUpdatedListener: PurchasesUpdatedListener) {
		billingClient = BillingClient
			.newBuilder(activity)
			.setListener(purchasesUpdatedListener)
			.enablePendingPurchases()
			.build()

		billingClient?.startConnection(BillingListener(activity))
	}

	/**
	 * The listener only logs the consume outcome and triggers no further billing call.
	 */
	private fun createConsumeListener(): ConsumeResponseListener = ConsumeResponseListener { billingResult, purchaseToken ->
		logAllowMultiplePurchases(billingResult, purchaseToken)
	}

	/**
	 * Logs the outcome of consuming a purchase.
	 */
	private fun logAllowMultiplePurchases(billingResult: BillingResult, purchaseToken: String) {
		// A response code of 0 is logged as success; anything else is logged as failure, both at
		// error level.
		if (billingResult.responseCode == 0) {
			Logger.e("谷歌支付, AllowMultiplePurchases success, responseCode: ${billingResult.debugMessage}")
		} else {
			Logger.e("谷歌支付, Can't allowMultiplePurchases, responseCode: ${billingResult.debugMessage}")
		}
	}

	private fun querySkuDetails(activity: Activity, skuList: List<String>) {
		// Returns silently if initBillingClient has not run.
		val billingClient = this.billingClient ?: return
		if (billingClient.isReady == true) {
			val params = SkuDetailsParams.newBuilder()
				.setSkusList(skuList)
				.setType("inapp")
				.build()

			// On success, only the first returned detail launches the flow; purchaseProduct
			// queries exactly one id.
			billingClient.querySkuDetailsAsync(params) { billingResult, skuList ->
				if (billingResult.responseCode == 0 && skuList!!.isNotEmpty()) {
					Logger.e("谷歌支付, 查询商品详细信息, responseCode: ${billingResult.responseCode}, 商品详情: $skuList")
					val flowParams = BillingFlowParams
						.newBuilder()
						.setSkuDetails(skuList[0])
						.build()
					billingClient.launchBillingFlow(activity, flowParams)
				} else {
					// Toasts are posted with runOnUiThread so they are shown on the main thread
					// whatever thread runs the callback.
					activity.runOnUiThread { showNoPlanToast(activity) }
					Logger.e("谷歌支付, 获取商品信息失败, ${billingResult.responseCode}")
				}
			}
		} else {
			activity.runOnUiThread { showBillingNoPlanToast(activity) }
			Logger.e("谷歌支付测试, billingClient not ready, 获取商品信息失败")
		}
	}

	private fun showNoPlanToast(activity: Activity) {
		ToastHelper.getInstance().show(activity, activity.getString(R.string.no_plan_find))
	}

	private fun showBillingNoPlanToast(activity: Activity) {
		ToastHelper.getInstance().show(activity, activity.getString(R.string.no_plan_find_billing))
	}

	/**
	 * The list must be non-empty, because first() throws on an empty list. Only the first purchase
	 * is consumed, which lets the same product be bought again.
	 */
	fun consumePurchases(purchases: List<Purchase>) {
		val purchase = purchases.first()
		val consumeParams = ConsumeParams.newBuilder()
			.setPurchaseToken(purchase.purchaseToken)
			.build()
		billingClient?.consumeAsync(consumeParams, createConsumeListener())
	}

	fun purchaseProduct(activity: Activity, productId: String) {
		querySkuDetails(activity, listOf(productId))
	}

	private class BillingListener(private val activity: Activity) : BillingClientStateListener {
		override fun onBillingSetupFinished(billingResult: BillingResult) {
			if (billingResult.responseCode == 0) {
				Logger.e("谷歌支付, BILLING | startConnection | RESULT OK")
			} else {
				// A failed setup shows a toast and logs the debug message; a successful setup only
				// logs.
				activity.runOnUiThread { showBillingSetupError(activity) }
				Logger.e("谷歌支付, BILLING | startConnection | RESULT: ${billingResult.debugMessage}")
			}
		}

		override fun onBillingServiceDisconnected() {
			Logger.e("谷歌支付, BILLING | onBillingServiceDisconnected | DISCONNECTED")
		}

		private fun showBillingSetupError(activity: Activity) {
			ToastHelper.getInstance()
				.show(activity, activity.getString(R.string.billing_setup))
		}
	}

	/**
	 * Nulling the field after ending the connection makes later billing calls skip until
	 * initBillingClient runs again.
	 */
	fun disconnectBilling() {
		billingClient?.endConnection()
		billingClient = null
	}

	//endregion

	/**
	 * region 微信支付
	 */

	fun registerWxApi() {
		wxApi = WXAPIFactory.createWXAPI(context, null)
		wxApi?.registerApp("YOUR_WECHAT_APP_ID")
	}

	fun unregisterWxApi() {
		wxApi?.unregisterApp()
		wxApi = null
	}

	/**
	 * Returns false when registerWxApi has not run.
	 */
	fun isWxInstalled() = wxApi != null && wxApi!!.isWXAppInstalled

	/**
	 * Copies the order fields into a PayReq unchanged; nothing is sent if registerWxApi has not
	 * run.
	 */
	fun sendWxPayRequest(orderResponse: WxOrderResponse) {
		val req = PayReq()
		req.appId = orderResponse.appId
		req.partnerId = orderResponse.partnerId
		req.prepayId = orderResponse.prepayId
		req.packageValue = orderResponse.packageValue
		req.nonceStr = orderResponse.nonceStr
		req.timeStamp = orderResponse.timeStamp
		req.sign = orderResponse.sign
		wxApi?.sendReq(req)
	}

	//endregion
}
