/*
 * Stateless supplier kept as one shared instance; each get returns a new ReadingSessionState, so
 * no state is shared through it.
 */
package com.beldedex.neatreader.core.datautils;

import inject.Supplier;

public final class ReadingSessionStateFactory implements Supplier{
    private static final ReadingSessionStateFactory instance = new ReadingSessionStateFactory();

    public static ReadingSessionStateFactory getInstance() {
        return instance;
    }

    @Override
    public ReadingSessionState get() {
        return new ReadingSessionState();
    }
}
