/*
 * Closed set of read outcomes: Success carries an integer result and an optional server read-info
 * body, while Empty is a single shared instance with no data.
 */
package com.beldedex.neatreader.model

sealed class ReadResult {

    class Success(val result: Int, val serverBookReadInfoResBody: ServerBookReadInfoResponse?): ReadResult() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success) return false

            if (result != other.result) return false
            // Delegates to ServerBookReadInfoResponse's field-wise equals, and two null bodies
            // compare equal.
            if (serverBookReadInfoResBody != other.serverBookReadInfoResBody) return false

            return true
        }

        override fun hashCode(): Int {
            var result1 = result
            result1 = 31 * result1 + (serverBookReadInfoResBody?.hashCode() ?: 0)
            return result1
        }

        override fun toString(): String {
            return "Success(result=$result, serverBookReadInfoResBody=$serverBookReadInfoResBody)"
        }


    }

    object Empty: ReadResult()

}
