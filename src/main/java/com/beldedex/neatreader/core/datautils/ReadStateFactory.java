/*
 * Supplies a new, empty ReadState on each get call, through one shared factory instance.
 */
package com.beldedex.neatreader.core.datautils;

import inject.Supplier;

public final class ReadStateFactory implements Supplier<ReadState> {
    private static final ReadStateFactory INSTANCE = new ReadStateFactory();

    public static ReadStateFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public ReadState get() {
        return new ReadState();
    }
}
