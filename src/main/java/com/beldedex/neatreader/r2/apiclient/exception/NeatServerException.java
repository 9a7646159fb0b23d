/*
 * Checked exception whose sole state is the message given at construction.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class NeatServerException extends Exception {

    public NeatServerException(String message) {
        super(message);
    }

}
