/*
 * Connects a membership purchase page in a WebView to native code. Page scripts call the two
 * annotated methods to report the order result, and native code calls the page's global functions.
 * Results go to a MembershipOrderCallback, and nothing happens when the WebView is null.
 */
package com.beldedex.neatreader.r2.fragments.payment

import android.webkit.JavascriptInterface
import android.webkit.WebView
import logging.Logger

/**
 * @Description 会员购买相关的 JS Bridge
 */
class MembershipWebBridge(
    private val webView: WebView?, // 可空
    private val callback: MembershipOrderCallback
) {

    /**
     * Called by page script on a WebView background thread, not the main thread, so the callback
     * runs there too.
     */
    @JavascriptInterface
    fun onMembershipOrderCreated(data: String) {
        callback.onOrderCreated(data)
    }

    @JavascriptInterface
    fun onMembershipOrderCreationFailed(error: String?) {
        callback.onOrderCreationFailed(error)
    }

    fun createNewMembershipOrder() {
        webView?.evaluateJavascript("window.createNewMembershipOrder();", null)
    }

    fun getUserSelectedProductId() {
        Logger.debug("会员购买流程, getUserSelectedProductId")
        // The result arrives JSON-encoded, so a JS string comes with its quotes, and an undefined
        // result comes as the text "null".
        webView?.evaluateJavascript("window.getUserSelectedProductId()") { result ->
            callback.onProductSelected(result!!)
        }
    }

    interface MembershipOrderCallback {
        fun onOrderCreated(orderData: String?)
        fun onOrderCreationFailed(error: String?)
        fun onProductSelected(productId: String)
    }
}
