/*
 * Static setters that each write one dependency into one field of a MainActivity. They keep no
 * state and check nothing: each call overwrites its field, a null argument is stored as is, and
 * the calls can run in any order because no setter reads another field.
 */
package com.beldedex.neatreader.r2.ui;

import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.account.AccountActions;
import app.bookimport.BookImporter;
import logging.ErrorLogger;

/**
 * Several method names differ from the fields they set: injectSessionManager sets
 * bookShelfManager, injectAppConfig sets readerConfig, injectAnalytics sets logger, and
 * injectConnectionStatus sets cloudSync.
 */
public abstract class MainActivityMembersInjector {
    /**
     * The type AccountActions, the method name and the field bookSyncRepository all differ; the
     * value is stored unchanged in that field.
     */
    public static void injectAccountActions(MainActivity instance, AccountActions bookSyncRepository) {
        instance.bookSyncRepository = bookSyncRepository;
    }

    public static void injectSessionManager(MainActivity instance, BookListManager bookShelfManager) {
        instance.bookShelfManager = bookShelfManager;
    }

    public static void injectAppConfig(MainActivity instance, BookReaderFacade readerConfig) {
        instance.readerConfig = readerConfig;
    }

    public static void injectBookImporter(MainActivity instance, BookImporter bookImporter) {
        instance.bookImporter = bookImporter;
    }

    public static void injectGson(MainActivity instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectAnalytics(MainActivity instance, ErrorLogger logger) {
        instance.logger = logger;
    }

    public static void injectPreferenceHelper(MainActivity instance, SharedPreferenceHelper preferenceHelper) {
        instance.preferenceHelper = preferenceHelper;
    }

    public static void injectConnectionStatus(MainActivity instance, BookProgressSync connectionStatus) {
        instance.cloudSync = connectionStatus;
    }
}
