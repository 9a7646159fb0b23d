/*
 * Checked exception holding just a message, passed to Exception's constructor unchanged.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class LoadFontException extends Exception {
    public LoadFontException(String message) {
        super(message);
    }
}
