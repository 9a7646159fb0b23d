/*
 * Static setters hand a CloudFragment seven collaborators: an AccountManager, a BookShelfManager,
 * a ReaderDataFacade, a CloudBookAdapter, a Gson, an ErrorLogger and a SharedPreferenceHelper.
 * Each setter assigns exactly one field, with no validation and no link to the others, so order
 * does not matter and null arguments are kept as given.
 */
package com.beldedex.neatreader.fragments;

import com.google.gson.Gson;
import com.beldedex.neatreader.database.datautils.BookShelfManager;
import com.beldedex.neatreader.database.datautils.ReaderDataFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.adapter.CloudBookAdapter;
import account.AccountManager;
import logging.ErrorLogger;

public final class ReaderFragmentFields {
    /**
     * The field named downloadManager is typed to take an AccountManager instance.
     */
    public static void injectDownloadManager(CloudFragment pfragment, AccountManager pdownloadManager) {
        pfragment.downloadManager = pdownloadManager;
    }

    public static void injectBookLibManager(CloudFragment pfragment, BookShelfManager pbookLibManager) {
        pfragment.bookLibManager = pbookLibManager;
    }

    /**
     * bookCacheManager takes a ReaderDataFacade, the same type that other setters here store as
     * dataHelper or bookReaderManager.
     */
    public static void injectBookCacheManager(CloudFragment pfragment, ReaderDataFacade pbookCacheManager) {
        pfragment.bookCacheManager = pbookCacheManager;
    }

    public static void injectCloudListAdapter(CloudFragment pfragment, CloudBookAdapter pcloudListAdapter) {
        pfragment.cloudListAdapter = pcloudListAdapter;
    }

    public static void injectGson(CloudFragment pfragment, Gson pgson) {
        pfragment.gson = pgson;
    }

    public static void injectReportManager(CloudFragment pfragment, ErrorLogger preportManager) {
        pfragment.reportManager = preportManager;
    }

    public static void injectSpHelper(CloudFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
