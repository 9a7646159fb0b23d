/*
 * Static setters that write each dependency straight into AccountActivity's package-private
 * fields, which is why those fields are not private. AccountActivity relies on all four being set
 * before its click handlers and onCreate use them.
 */
package com.beldedex.neatreader.r2.ui;

import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import logging.ErrorLogger;

public abstract class AccountActivityInjector {
    public static void injectSessionManager(AccountActivity instance, BookListManager sessionManager) {
        instance.sessionManager = sessionManager;
    }

    public static void injectGson(AccountActivity instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectAnalytics(AccountActivity instance, ErrorLogger analytics) {
        instance.analytics = analytics;
    }

    public static void injectPreferenceHelper(AccountActivity instance, SharedPreferenceHelper preferenceHelper) {
        instance.preferenceHelper = preferenceHelper;
    }
}
