/*
 * Turns network, parsing and runtime failures into one exception type that carries a numeric code
 * from NetError and a user-facing message. fromThrowable picks the code from the throwable's type,
 * and handleClientException does the same for OSS client errors, using their cause and message
 * text. The original throwable is kept as the cause, and message falls back to "Unknown Error"
 * when no text is set.
 */
package com.beldedex.neatreader.r2.apiclient.exception

import com.alibaba.sdk.android.oss.ClientException
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializer
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import java.io.NotSerializableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException

/**
 * errorMsg defaults to the wrapped throwable's message and is a var, so it can change after
 * construction; message reads it on each access.
 */
class ApiException(throwable: Throwable, val code: Int, var errorMsg: String? = throwable.message) : Exception(throwable) {

    override val message: String?
        get() = if (errorMsg == null) "Unknown Error" else errorMsg

    companion object {
        @JvmStatic
        fun handleClientException(e: ClientException): ApiException {
            var errorMsg = e.message

            if (e.cause is SSLException) {
                errorMsg = "SSL verification failed"
                return ApiException(e, NetError.SSL_ERROR.code, errorMsg)
            } else if (e.cause is ConnectException) {
                errorMsg = "Connection abort, please check your network and try again"
                return ApiException(e, NetError.CONNECTION_ABORT_ERROR.code, errorMsg)
            } else {
                if (e.message!!.contains("[ErrorMessage]")) {
                    // Takes the text after the marker, skipping one character after it and
                    // dropping the last character of the message: "a [ErrorMessage]=Denied." gives
                    // "Denied".
                    errorMsg = e.message!!.substring(e.message!!.indexOf("[ErrorMessage]") + "[ErrorMessage]".length + 1, e.message!!.length - 1)
                }
                return ApiException(e, NetError.UPLOAD_CANCELLED_ERROR.code, errorMsg)
            }
        }

        /**
         * Branches are tried top to bottom and the first type that matches wins.
         */
        fun fromThrowable(e: Throwable): ApiException {
            val ex: ApiException
            when (e) {
                is HttpException -> {
                    // Keeps the HTTP status as the code rather than a NetError value.
                    ex = ApiException(e, e.code(), e.message)
                }

                is SocketTimeoutException,
                is ConnectTimeoutException,
                is TimeoutException,
                is UnknownHostException -> {
                    // UnknownHostException is grouped with the timeouts and shares their message.
                    ex = ApiException(
                            e,
                            NetError.TIMEOUT_ERROR.code,
                            "Connection timeout, please check your network and try again"
                    )
                }

                is ConnectException -> {
                    ex = ApiException(
                        e,
                        NetError.CONNECTION_ABORT_ERROR.code,
                        "Connection abort, please check your network and try again"
                    )
                }

                is NullPointerException -> {
                    ex = ApiException(e, NetError.NULL_POINTER_EXCEPTION.code, "NullPointerException")
                }

                is SSLException -> {
                    ex = ApiException(e, NetError.SSL_ERROR.code, "SSL verification failed")
                }

                is ClassCastException -> {
                    ex = ApiException(e, NetError.CAST_ERROR.code, "Class cast exception")
                }

                is JsonParseException,
                is JSONException,
                is JsonSerializer<*>,
                is NotSerializableException,
                is ParseException -> {
                    ex = ApiException(e, NetError.PARSE_ERROR.code, "Data deserialization failed")

                }

                is IllegalStateException -> {
                    // Unlike the other fixed-text branches, the exception's own message is kept.
                    ex = ApiException(e, NetError.ILLEGAL_STATE_ERROR.code, e.message)
                }

                else -> {
                    // No message is passed, so errorMsg is e.message, and message reports "Unknown
                    // Error" when that is null.
                    ex = ApiException(e, NetError.UNKNOWN.code)
                }
            }
            return ex
        }
    }
}
