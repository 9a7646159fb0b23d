/*
 * Static setters place a ReaderDataFacade and a TocMenuAdapter into a TocMenuFragment's
 * bookReaderManager and menuAdapter fields; the two calls are independent of each other.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.database.datautils.ReaderDataFacade;

import app.adapter.TocMenuAdapter;

public final class PaymentFragmentFields {
    public static void injectBookReaderManager(TocMenuFragment pfragment, ReaderDataFacade pbookReaderManager) {
        pfragment.bookReaderManager = pbookReaderManager;
    }

    public static void injectMenuAdapter(TocMenuFragment pfragment, TocMenuAdapter pmenuAdapter) {
        pfragment.menuAdapter = pmenuAdapter;
    }
}
