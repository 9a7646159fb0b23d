package com.beldedex.neatreader.r2.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

class SyncWorkerFactory(
    private val singleSyncFactory: SingleSyncWorker.SyncWorkerFactory,
    private val allSyncFactory: AllSyncWorker.Factory,
) : WorkerFactory() {
    /**
     * WorkManager passes the worker's fully qualified class name. Any other name returns
     * null so that WorkManager falls back to its default worker creation.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? = when (workerClassName) {
        SingleSyncWorker::class.java.name -> singleSyncFactory.createWorker(
            appContext = appContext,
            params = workerParameters,
        )

        AllSyncWorker::class.java.name -> allSyncFactory.createWorker(
            appContext = appContext,
            workerParams = workerParameters,
        )

        else -> null
    }
}
