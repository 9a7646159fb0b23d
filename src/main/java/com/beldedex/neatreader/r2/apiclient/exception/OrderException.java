/*
 * Checked exception with a message-only constructor; it adds no fields.
 */
package com.beldedex.neatreader.r2.apiclient.exception;

public final class OrderException extends Exception{
    public OrderException(String message) {
        super(message);
    }
}
