package com.beldedex.neatreader.r2.wifi.server

import android.content.Context
import android.net.wifi.WifiManager
import com.beldedex.neatreader.r2.nrshared.R
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import listener.ReaderStats
import logging.Logger
import server.http.RequestHandler
import webserver.MultipartSession
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

/**
 * The Wi-Fi transfer web server: NanoHTTPD on every interface at [port]. Each request goes to the
 * first route whose method matches and whose pattern matches the whole path; none, or a handler
 * answering null, gives 404. A multipart POST is handed on as a [MultipartSession], which saves
 * uploaded books under [libraryDir] and reports to [listener] (the Wi-Fi screen, also a Context).
 */
class WifiTransferServer(
    port: Int,
    private val listener: ReaderStats,
    private val libraryDir: String
) : NanoHTTPD(port) {

    private class Route(val method: Method, val pattern: Regex, val handler: RequestHandler)

    private val routes = ArrayList<Route>()
    private val context = listener as? Context

    fun addRoute(method: Method, uriRegex: String, handler: RequestHandler): WifiTransferServer {
        routes.add(Route(method, Regex(uriRegex), handler))
        return this
    }

    override fun serve(session: IHTTPSession): Response {
        val route = routes.firstOrNull { it.method == session.method && it.pattern.matches(session.uri) }
            ?: return notFound()
        val request = if (MultipartSession.isMultipart(session)) {
            val unsupported = context?.getString(R.string.invalid_book_file_format) ?: "has an unsupported format"
            MultipartSession(session, libraryDir, listener, unsupported)
        } else {
            session
        }
        return try {
            route.handler.serve(request) ?: notFound()
        } catch (e: RuntimeException) {
            Logger.error(e, "WifiTransferServer")
            listener.onTransferError(e.message ?: e.toString())
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString())
        }
    }

    /**
     * The address a browser on the same Wi-Fi opens: the Wi-Fi IPv4 address, else the first
     * site-local IPv4 address of an interface that is up; "" when there is none.
     */
    override fun getHostname(): String {
        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        @Suppress("DEPRECATION")
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip != 0) {
            return String.format(
                Locale.ROOT, "%d.%d.%d.%d",
                ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff
            )
        }
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun notFound(): Response =
        newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
}
