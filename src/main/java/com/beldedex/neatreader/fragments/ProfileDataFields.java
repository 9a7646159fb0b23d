/*
 * Static setters populate an OnReadFragment with a BookShelfManager, a Gson, a
 * SharedPreferenceHelper and a BookDataUtils. Each one overwrites a single field with the
 * reference it is given and shares no state with the others, so calling a setter twice keeps only
 * the last value.
 */
package com.beldedex.neatreader.fragments;

import com.google.gson.Gson;
import com.beldedex.neatreader.database.datautils.BookDataUtils;
import com.beldedex.neatreader.database.datautils.BookShelfManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

public final class ProfileDataFields {
  public static void injectBookLibManager(OnReadFragment pfragment, BookShelfManager pbookLibManager) {
    pfragment.bookLibManager = pbookLibManager;
  }

  public static void injectGson(OnReadFragment pfragment, Gson pgson) {
    pfragment.gson = pgson;
  }

  public static void injectSharedPreferenceHelper(OnReadFragment pfragment, SharedPreferenceHelper psharedPreferenceHelper) {
    pfragment.sharedPreferenceHelper = psharedPreferenceHelper;
  }

  public static void injectDataUtils(OnReadFragment pfragment, BookDataUtils pdataUtils) {
    pfragment.dataUtils = pdataUtils;
  }
}
