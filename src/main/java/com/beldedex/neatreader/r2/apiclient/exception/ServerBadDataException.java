/*
 * Checked exception whose only content is the message passed to the constructor.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class ServerBadDataException extends Exception{

    public ServerBadDataException(String message) {
        super(message);
    }
}
