/*
 * Exception subclass whose sole content is the nullable message passed through.
 */
package com.beldedex.neatreader.r2.apiclient.exception

class SyncException(msg: String?) : Exception(msg)
