/*
 * Static setters give a BookmarkFragment its ReaderDataFacade, BookmarkAdapter and
 * SharedPreferenceHelper, assigning each to the matching field. No method reads or checks any
 * field, so the calls may come in any order.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.database.datautils.ReaderDataFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.adapter.BookmarkAdapter;

public final class SyncFragmentFields {
    public static void injectReaderManager(BookmarkFragment pfragment, ReaderDataFacade preaderManager) {
        pfragment.readerManager = preaderManager;
    }

    public static void injectAdapter(BookmarkFragment pfragment, BookmarkAdapter padapter) {
        pfragment.adapter = padapter;
    }

    public static void injectPreferenceHelper(BookmarkFragment pfragment, SharedPreferenceHelper ppreferenceHelper) {
        pfragment.preferenceHelper = ppreferenceHelper;
    }
}
