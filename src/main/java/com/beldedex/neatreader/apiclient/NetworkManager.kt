package com.beldedex.neatreader.apiclient

import adapter.CallAdapterFactoryProvider
import com.beldedex.neatreader.utils.HttpsUtils
import config.AppVersionProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the API client eagerly when constructed. After resetApi, getApi rebuilds it on the next
 * call.
 */
class NetworkManager {
    private var api: NeatApi? = createApi(createHttpClient())

    /**
     * Every timeout is 15 * 1000 = 15000 ms, which is 15 seconds.
     */
    private fun createHttpClient(): OkHttpClient {
        val httpsUtils = HttpsUtils()
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .sslSocketFactory(httpsUtils.createSSLSocketFactory(), httpsUtils.getmMyTrustManager())
            .build()
    }

    /**
     * The base URL is read again each time the client is rebuilt.
     */
    private fun createApi(client: OkHttpClient): NeatApi {
        return Retrofit.Builder()
            .baseUrl(AppVersionProvider.getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .build()
            .create(NeatApi::class.java)
    }

    /**
     * This rebuilds the client and API if resetApi cleared them.
     */
    fun getApi(): NeatApi {
        if (api == null) {
            api = createApi(createHttpClient())
        }
        return api!!
    }

    fun resetApi() {
        if (api != null) {
            api = null
        }
    }

    companion object {
        private const val CONNECT_TIMEOUT = 15 * 1000L
        private const val READ_TIMEOUT = 15 * 1000L
        private const val WRITE_TIMEOUT = 15 * 1000L
        /**
         * One shared instance is created on first access, under a lock.
         */
        val instance: NetworkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkManager() }
    }
}
