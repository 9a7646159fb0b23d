/*
 * Static setters give a SettingFragment a BookShelfManager, stored as userDataHelper, plus a Gson
 * and a SharedPreferenceHelper. Each is a plain field assignment, independent of the others.
 */
package com.beldedex.neatreader.fragments;

import com.google.gson.Gson;
import com.beldedex.neatreader.database.datautils.BookShelfManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

public final class SettingFragmentFields {
    public static void injectUserDataHelper(SettingFragment pfragment, BookShelfManager puserDataHelper) {
        pfragment.userDataHelper = puserDataHelper;
    }

    public static void injectGson(SettingFragment pfragment, Gson pgson) {
        pfragment.gson = pgson;
    }

    public static void injectSpHelper(SettingFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
