/*
 * Tracks connectivity broadcasts and tells a listener only when the state changes between
 * connected and not connected. The connected flag is the shared state: onReceive compares it with
 * the current network type and flips it, so repeated broadcasts for the same state fire no
 * callback. The register and unregister methods take the receiver to act on as an argument rather
 * than using this instance. unregister clears the listener before unregistering.
 */
package com.beldedex.neatreader.r2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.NetworkUtils

/**
 * connected should match the network at construction time; passing false while online makes the
 * first broadcast fire onNetworkAvailable.
 */
class NetworkChangeReceiver(private var connected: Boolean, private var listener: NetworkStateListener?) : BroadcastReceiver() {

    fun register(context: Context, networkChangeReceiver: NetworkChangeReceiver) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkChangeReceiver, intentFilter)
    }

    fun unregister(context: Context, networkChangeReceiver: NetworkChangeReceiver) {
        // After this, any broadcast that still arrives can update connected but notifies nobody.
        listener = null
        context.unregisterReceiver(networkChangeReceiver)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val type = NetworkUtils.getNetworkType(context)
                // Example: with connected true and a type that is neither wifi nor mobile,
                // connected becomes false and onNetworkLost fires once; a second such broadcast
                // matches neither branch.
                if (!isNetworkAvailable(type) && connected) {
                    connected = false
                    LogUtils.log("网络监听", "onReceive: 没网")
                    if (listener != null) listener!!.onNetworkLost()
                } else if (isNetworkAvailable(type) && !connected) {
                    connected = true
                    LogUtils.log("网络监听", "onReceive: 有网")
                    if (listener != null) listener!!.onNetworkAvailable()
                }
            }
        }
    }

    /**
     * Only wifi and mobile count as available; any other value NetworkUtils returns is treated as
     * no network.
     */
    private fun isNetworkAvailable(type: Int): Boolean {
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE
    }

    interface NetworkStateListener {
        fun onNetworkLost()
        fun onNetworkAvailable()
    }
}
