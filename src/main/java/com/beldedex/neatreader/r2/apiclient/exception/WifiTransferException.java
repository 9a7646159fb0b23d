/*
 * Checked exception with a single message constructor and no added state.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class WifiTransferException extends Exception{
    public WifiTransferException(String message) {
        super(message);
    }
}
