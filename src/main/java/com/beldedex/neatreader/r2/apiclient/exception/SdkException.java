/*
 * Checked exception carrying only a message, so it must be caught or declared.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class SdkException extends Exception{
    public SdkException(String message) {
        super(message);
    }
}
