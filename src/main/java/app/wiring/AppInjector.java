/*
 * Static setters that put ready-made collaborators straight into the matching fields of a
 * NeatApplication: a worker factory, a progress data helper, a preferences helper and an error
 * logger.
 */
package app.wiring;

import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.beldedex.neatreader.r2.work.SyncWorkerFactory;

import logging.ErrorLogger;

public abstract class AppInjector {

    /**
     * Each setter only assigns the field; a null app makes the assignment throw
     * NullPointerException.
     */
    public static void setBackgroundWorker(NeatApplication app, SyncWorkerFactory workerFactory){
        app.workerFactory = workerFactory;

    }

    public static void setDataStore(NeatApplication app, BookProgressSync dataHelper){
        app.dataHelper = dataHelper;
    }

    public static void setPreferences(NeatApplication app, SharedPreferenceHelper spHelper){
        app.spHelper = spHelper;
    }

    public static void setUpdateChecker(NeatApplication app, ErrorLogger reportManager){
        app.reportManager = reportManager;
    }
}
