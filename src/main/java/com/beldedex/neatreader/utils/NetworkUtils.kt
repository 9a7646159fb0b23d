/*
 * Answers connectivity questions from the capabilities of the active network reported by
 * ConnectivityManager. isNetworkAvailable also returns false whenever airplane mode is on, while
 * getNetworkType and isWifiConnected look only at transports. A missing connectivity service or
 * missing capabilities gives each method its negative answer.
 */
package com.beldedex.neatreader.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

object NetworkUtils {
    /**
     * These are the values getNetworkType returns; they are private, so callers compare against
     * the raw numbers -1, 0 and 1.
     */
    private const val NETWORK_NONE = -1
    private const val NETWORK_MOBILE = 0
    private const val NETWORK_WIFI = 1

    private fun getConnectivityManager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private fun isAirplaneModeOn(context: Context): Boolean {
        // Reads the airplane mode setting with 0 as the default, so an unset value counts as off.
        return Settings.System.getInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON, 0
        ) != 0
    }

    fun isNetworkAvailable(context: Context): Boolean {
        if (isAirplaneModeOn(context)) return false

        val connectivityManager = getConnectivityManager(context)
        if (connectivityManager != null) {
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Only Wi-Fi, cellular or Ethernet transports count as available; a network offering
            // none of them gives false.
            return capabilities != null && (capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            ) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        }

        return false
    }

    fun getNetworkType(context: Context): Int {
        val connectivityManager = getConnectivityManager(context)
        if (connectivityManager != null) {
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
            // 1; an Ethernet-only network reports -1 even though isNetworkAvailable treats it as
            // available.
            when {
                capabilities != null && capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                ) -> {
                    return NETWORK_WIFI
                }
                capabilities != null && capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ) -> {
                    return NETWORK_MOBILE
                }
            }
        }
        return NETWORK_NONE
    }

    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = getConnectivityManager(context)

        if (connectivityManager != null) {
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities != null && capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            )
        }
        return false
    }
}
