package com.beldedex.neatreader.utils

import android.app.Activity
import android.content.Intent

import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.utils.ImageFormat
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity

import app.reader.util.ToastHelper
import config.AppVersionProvider

import java.io.IOException
import java.net.ServerSocket

import org.readium.r2.shared.Publication
import org.readium.r2.streamer.Parser.EpubParser
import org.readium.r2.streamer.Parser.ParseResult
import org.readium.r2.streamer.Parser.PubBox
import org.readium.r2.streamer.Server.BookType

object BookOpener {
    private fun buildReaderIntent(activity: Activity, bookGuid: String,
                                  publicationPath: String, guidFileName: String,
                                  coverPath: String?, isSynced: Boolean, fileType: Int): Intent {
        return Intent(activity.baseContext, BookReaderActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("key_book_guid", bookGuid)
            putExtra("key_publication_path", publicationPath)
            putExtra("key_file_name", guidFileName)
            putExtra("key_cover_path", coverPath)
            putExtra("key_is_synced", isSynced)
            putExtra("key_file_type", fileType)
        }
    }
    fun getCoverBytes(bookHolder: PubBox): ByteArray? {
        val container = bookHolder.container
        // substring(1) drops the first character, e.g. "/cover.jpg" becomes "cover.jpg". An empty
        // href throws.
        val coHref = bookHolder.publication.coverLink?.href?.substring(1)
        return if (coHref != null) container.data(coHref) else null
    }

    fun getCoverMimeType(publication: Publication): String? {
        try {
            val coverType = publication.coverLink?.typeLink
            // Only JPEG and PNG covers map to a format. Any other type returns null.
            if (coverType == "image/jpeg") {
                return ImageFormat.JPG.value
            } else if (coverType == "image/png") {
                return ImageFormat.PNG.value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun openBook(activity: Activity, box: PubBox?, mBookPath: String,
                 guidFileName: String, bookGuid: String, bookReaderManager: BookReaderFacade,
                 coverPath: String?, isSynced: Boolean, fileType: Int): Intent? {
        // EPUB needs a non-null box, since a null one throws on !!. The book is registered and the
        // publication set before the intent is returned.
        return if (fileType == BookType.EPUB.value) {
            val publication = box!!.publication
            if (publication.spine.isNotEmpty()) {
                NeatApplication.getInstance(activity)
                        .addBook(box, "/$guidFileName", fileType)

                bookReaderManager.setPublication(publication)
                buildReaderIntent(activity, bookGuid, mBookPath, guidFileName,
                        coverPath, isSynced, fileType)
            } else {
                // An empty spine shows a toast and returns null without registering the book.
                ToastHelper.getInstance().showToast(activity.baseContext,
                        activity.getString(R.string.error_open_book))
                null
            }
        } else {
            // Other file types have no PubBox, so the file path is passed instead.
            NeatApplication.getInstance(activity)
                    .addBook(null, "/$guidFileName", fileType, mBookPath)
            buildReaderIntent(activity, bookGuid, mBookPath, guidFileName,
                    coverPath, isSynced, fileType)
        }
    }

    fun parseEpub2(bookPath: String): ParseResult {
        return EpubParser().parseEpub(bookPath)
    }
    fun findFreePort(): Int {
        return try {
            // Port 0 asks the system for any free port. localPort still reports that port after
            // close.
            val socket = ServerSocket(0)
            val port = socket.localPort
            socket.close()
            val finalPort = socket.localPort
            // basePort is the book server's port, which the reader's URLs use. On IOException the
            // fixed fallback is returned and basePort is unchanged.
            AppVersionProvider.basePort = finalPort
            LogUtils.log("端口", finalPort.toString())
            finalPort
        } catch (e: IOException) {
            e.printStackTrace()
            7787
        }

    }
}
