/*
 * Lists error kinds, each tied to a distinct numeric code from 1000 through 1009, which callers
 * read through the code property.
 */
package com.beldedex.neatreader.r2.apiclient.exception

enum class NetError(val code: Int) {
    UNKNOWN(1000),
    TIMEOUT_ERROR(1001),
    NULL_POINTER_EXCEPTION(1002),
    SSL_ERROR(1003),
    CAST_ERROR(1004),
    PARSE_ERROR(1005),
    ILLEGAL_STATE_ERROR(1006),
    CONNECTION_INTERRUPT_ERROR(1007),
    UPLOAD_CANCELLED_ERROR(1008),
    CONNECTION_ABORT_ERROR(1009),
}
