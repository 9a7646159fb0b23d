/*
 * Checked exception that wraps only a message string.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class OSSException extends Exception{
    public OSSException(String message) {
        super(message);
    }
}
