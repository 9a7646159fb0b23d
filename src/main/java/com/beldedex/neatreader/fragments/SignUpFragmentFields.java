/*
 * Static setters store an ErrorLogger and a SharedPreferenceHelper in a SignUpFragment's
 * reportManager and spHelper fields, with one plain assignment each.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import logging.ErrorLogger;

public final class SignUpFragmentFields {
    public static void injectReportManager(SignUpFragment pfragment, ErrorLogger preportManager) {
        pfragment.reportManager = preportManager;
    }

    public static void injectSpHelper(SignUpFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
