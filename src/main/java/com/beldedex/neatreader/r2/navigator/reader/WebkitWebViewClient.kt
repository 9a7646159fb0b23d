package com.beldedex.neatreader.r2.navigator.reader

import android.webkit.WebViewClient

/**
 * Keeps the reader page and the book's files, all served by the local book server, inside the
 * reader's WebView instead of handing them to a browser.
 */
class WebkitWebViewClient : WebViewClient()
