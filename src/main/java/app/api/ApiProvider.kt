/*
 * Builds and caches a single Retrofit ApiService for the app. It uses an OkHttp client with
 * 15-second connect, read and write timeouts and a socket factory and trust manager taken from
 * HttpsUtils. The service is built as soon as the provider is constructed, and getApi hands back
 * the cached one or rebuilds it after resetApi has cleared it. Every alias accessor goes through
 * getApi, so all of them return the same instance. The base URL is read from AppVersionProvider
 * only while building, so a new URL takes effect after resetApi.
 */
package app.api

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.beldedex.neatreader.utils.HttpsUtils
import config.AppVersionProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiProvider {
    private var api: ApiService? = createApi(createHttpClient())

    private fun createHttpClient(): OkHttpClient {
        val httpsUtils = HttpsUtils()
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .sslSocketFactory(httpsUtils.createSslSocketFactory(), httpsUtils.getTrustManager())
            .build()
    }

    private fun createApi(client: OkHttpClient): ApiService {
        return Retrofit.Builder()
            .baseUrl(AppVersionProvider.getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun getApi(): ApiService {
        // A rebuild also creates a fresh OkHttpClient, so nothing from the previous client is
        // reused.
        return api ?: createApi(createHttpClient()).also { api = it }
    }

    // The app's one API under the names its callers use.
    val apiService: ApiService get() = getApi()
    val services: ApiService get() = getApi()
    val paymentApi: ApiService get() = getApi()
    fun api() = getApi()
    fun service() = getApi()
    fun getService() = getApi()
    fun getTransferApi() = getApi()

    /** The server was chosen anew: the next call builds the client on its base URL. */
    fun initApiVersionList() = resetApi()

    fun resetApi() {
        if (api != null) {
            api = null
        }
    }

    companion object {
        /**
         * These are milliseconds, matching the TimeUnit.MILLISECONDS passed to the builder: 15 *
         * 1000 = 15000 ms.
         */
        private const val CONNECT_TIMEOUT = 15 * 1000L
        private const val READ_TIMEOUT = 15 * 1000L
        private const val WRITE_TIMEOUT = 15 * 1000L
        /**
         * Built on the first getInstance call; SYNCHRONIZED makes racing threads share one
         * instance.
         */
        private val shared: ApiProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiProvider() }

        @JvmStatic
        fun getInstance() = shared
    }
}
