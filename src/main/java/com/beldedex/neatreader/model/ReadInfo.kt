/*
 * Pairs a book's stored info with its sync task, which may be absent.
 */
package com.beldedex.neatreader.model

import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.r2.database.SyncTask

data class ReadInfo(val bookInfo: BookInfo, val syncTask: SyncTask?)
