/*
 * One static setter stores a ReaderDataFacade in a ContentSearchFragment's bookReaderManager
 * field.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.database.datautils.ReaderDataFacade;

public final class ShelfBookFragmentFields {
    public static void injectBookReaderManager(ContentSearchFragment pfragment, ReaderDataFacade pbookReaderManager) {
        pfragment.bookReaderManager = pbookReaderManager;
    }
}
