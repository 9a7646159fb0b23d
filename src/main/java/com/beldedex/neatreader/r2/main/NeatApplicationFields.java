/*
 * Static setters wire a NeatApplication with an ErrorLogger, a SharedPreferenceHelper, a
 * BookDataUtils stored as dataManager, and a SyncWorkerFactory. The first parameter, though named
 * pfragment, is the application object. Each method is one field assignment, and there is no
 * required order between them.
 */
package com.beldedex.neatreader.r2.main;

import app.sync.SyncWorkerFactory;

import com.beldedex.neatreader.database.datautils.BookDataUtils;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import logging.ErrorLogger;

public final class NeatApplicationFields {
  public static void injectReportManager(NeatApplication pfragment, ErrorLogger preportManager) {
    pfragment.reportManager = preportManager;
  }

  public static void injectSpHelper(NeatApplication pfragment, SharedPreferenceHelper pspHelper) {
    pfragment.spHelper = pspHelper;
  }

  public static void injectDataManager(NeatApplication pfragment, BookDataUtils pdataManager) {
    pfragment.dataManager = pdataManager;
  }

  public static void injectWorkerFactory(NeatApplication pfragment, SyncWorkerFactory pworkerFactory) {
    pfragment.workerFactory = pworkerFactory;
  }
}
