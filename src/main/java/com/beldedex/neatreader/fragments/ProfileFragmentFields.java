/*
 * Static setters wire six collaborators into a BookShelfFragment: a BookShelfManager, a
 * ReaderDataFacade, a Gson, an ErrorLogger, a SharedPreferenceHelper and a BookDataUtils. Each
 * method assigns one field and does nothing else, so they can run in any order, and a repeated
 * call replaces the earlier reference.
 */
package com.beldedex.neatreader.fragments;

import com.google.gson.Gson;
import com.beldedex.neatreader.database.datautils.BookDataUtils;
import com.beldedex.neatreader.database.datautils.BookShelfManager;
import com.beldedex.neatreader.database.datautils.ReaderDataFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import logging.ErrorLogger;

public final class ProfileFragmentFields {
    public static void injectBookLibManager(BookShelfFragment pfragment, BookShelfManager pbookLibManager) {
        pfragment.bookLibManager = pbookLibManager;
    }

    public static void injectDataStore(BookShelfFragment pfragment, ReaderDataFacade pdataStore) {
        pfragment.dataStore = pdataStore;
    }

    public static void injectGson(BookShelfFragment pfragment, Gson pgson) {
        pfragment.gson = pgson;
    }

    public static void injectReportManager(BookShelfFragment pfragment, ErrorLogger preportManager) {
        pfragment.reportManager = preportManager;
    }

    public static void injectSpHelper(BookShelfFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }

    /**
     * The retrofitConfig field receives a BookDataUtils; whatever reference is passed, null
     * included, is stored unchanged.
     */
    public static void injectRetrofitConfig(BookShelfFragment pfragment, BookDataUtils presult) {
        pfragment.retrofitConfig = presult;
    }
}
