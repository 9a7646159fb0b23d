/*
 * Checked exception that only carries a message string, so callers must catch or declare it.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class BadFontException extends Exception {
    public BadFontException(String message) {
        super(message);
    }
}
