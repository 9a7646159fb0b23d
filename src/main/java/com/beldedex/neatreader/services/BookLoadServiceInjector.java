/*
 * Static setters that fill BookLoadService's dependencies by direct field writes. The parameter
 * names differ from the fields: sessionManager goes into taskStore, repository into downloader,
 * and analytics into logger.
 */
package com.beldedex.neatreader.services;

import com.beldedex.neatreader.core.datautils.BookListManager;

import app.download.BookDownloader;
import logging.ErrorLogger;

public abstract class BookLoadServiceInjector {
    public static void injectSessionManager(BookLoadService instance, BookListManager sessionManager) {
        instance.taskStore = sessionManager;
    }

    public static void injectRepository(BookLoadService instance, BookDownloader repository) {
        instance.downloader = repository;
    }

    public static void injectAnalytics(BookLoadService instance, ErrorLogger analytics) {
        instance.logger = analytics;
    }
}
