/*
 * Supplies a new BookReaderFacade on each get, combining the session state, read state and
 * TocManager that the three suppliers return at that moment.
 */
package com.beldedex.neatreader.core.datautils;

import com.beldedex.neatreader.utils.TocManager;

import inject.Supplier;

public final class BookReaderFacadeFactory implements Supplier {
    private final Supplier pageStoreProvider;

    private final Supplier progressStoreProvider;

    private final Supplier sessionStateProvider;

    public BookReaderFacadeFactory(Supplier sessionStateProvider, Supplier progressStoreProvider, Supplier pageStoreProvider) {
        this.sessionStateProvider = sessionStateProvider;
        this.progressStoreProvider = progressStoreProvider;
        this.pageStoreProvider = pageStoreProvider;
    }

    /**
     * Argument order is session state, read state, then page store, as in the constructor.
     */
    public static BookReaderFacadeFactory create(Supplier supplier, Supplier supplier2, Supplier supplier3) {
        return new BookReaderFacadeFactory(supplier, supplier2, supplier3);
    }

    @Override
    public BookReaderFacade get() {
        return new BookReaderFacade((ReadingSessionState) this.sessionStateProvider.get(),
                (ReadState) this.progressStoreProvider.get(),
                (TocManager) this.pageStoreProvider.get());
    }
}
