/*
 * Static setters fill a LoginFragment's fields with a BookShelfManager, a Gson, an ErrorLogger and
 * a SharedPreferenceHelper. Each does one assignment with no checks, and no setter depends on
 * another, so they may run in any order. A field keeps its prior value until its setter runs.
 */
package com.beldedex.neatreader.fragments;

import com.google.gson.Gson;
import com.beldedex.neatreader.database.datautils.BookShelfManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import logging.ErrorLogger;

public final class LoginFragmentFields {
    public static void injectDataManager(LoginFragment pfragment, BookShelfManager pdataManager) {
        pfragment.dataManager = pdataManager;
    }

    public static void injectGson(LoginFragment pfragment, Gson pgson) {
        pfragment.gson = pgson;
    }

    public static void injectReportManager(LoginFragment pfragment, ErrorLogger preportManager) {
        pfragment.reportManager = preportManager;
    }

    public static void injectSpHelper(LoginFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
