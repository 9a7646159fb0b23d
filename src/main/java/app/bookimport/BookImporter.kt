/*
 * Imports books into the local Realm library from file paths, content URIs, cloud downloads and
 * Wi-Fi transfers, and loads shelf lists into BookListManager. Each public entry point runs its
 * Realm work inside RealmRxHelper.fromQuery, applies SchedulerTransformer, ties disposal to
 * ON_DESTROY through AutoDispose, and hands the result to a small observer that forwards onStart,
 * onSuccess and onError to a RequestCallback. Path and URI imports skip files whose MD5 is already
 * stored, copy or parse each remaining file in parseBookFile, persist the records with writeBooks,
 * and return a BookCopyResponse holding the new ShelfBooks, their guids, a category name and the
 * collected error text. Several entry points cast context to LifecycleOwner, so the Context given
 * must be one.
 */
package app.bookimport

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.core.datautils.RealmRxHelper
import com.beldedex.neatreader.model.BookCopyResponse
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.BookOpener
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import logging.ErrorLogger
import logging.Logger
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.realm.Realm
import java.io.File
import app.api.ApiProvider
import rx.ApiObserver as BaseObserver
import rx.SchedulerTransformer
import callback.RequestCallback
import files.FileExtensions
import org.readium.r2.streamer.Parser.ParseResult
import org.readium.r2.streamer.Server.BookType

/**
 * Holds the Context used for file paths, strings and lifecycle binding, the BookListManager that
 * receives shelf lists and holds pending download tasks, the SharedPreferenceHelper that supplies
 * the token and device id for the cloud request, and the ErrorLogger that receives cover and
 * download failure reports.
 */
class BookImporter(
    private val context: Context,
    private val bookLibManager: BookListManager,
    private val spHelper: SharedPreferenceHelper,
    private val reportManager: ErrorLogger
) {

    /**
     * Reads stored books ordered by read progress, turns each into a ShelfBook and passes the list
     * to bookLibManager.setCloudBooks. doOnFinally runs after success, after error, and also when
     * the subscription is disposed at ON_DESTROY.
     */
    fun loadShelfBooks(owner: LifecycleOwner, doOnFinally: Action) {
        RealmRxHelper.fromQuery { realm ->
            BookSyncRepository.getInstance().getBooksByReadProgress(realm)
        }.map { books ->
            val dataList = ArrayList<ShelfBook>()
            // The guard only skips the loop. An empty query still produces an empty list, which is
            // then passed on.
            if (books.isNotEmpty()) {
                for (bookInfo in books) {
                    // ossAddress stays null on this path. syncState follows the sync flag: synced
                    // books get 10 and the rest get 9. These are the same values that
                    // saveSingleBook and the local imports pass to writeBooks.
                    val shelfBook = createShelfBook(
                        bookInfo.guid,
                        bookInfo.bookName,
                        bookInfo.fileName,
                        bookInfo.sync,
                        bookInfo.getMD5(),
                        bookInfo.readProgressUpdateTime,
                        bookInfo.createTime,
                        null,
                        bookInfo.fileSize,
                        bookInfo.fileType,
                        bookInfo.filePath,
                        bookInfo.coverPath,
                        if (bookInfo.sync) {
                            10
                        } else {
                            9
                        }
                    )
                    dataList.add(shelfBook)
                }
            }
            Logger.info("获取图书, db, 获取db本地图书完毕 size: ${dataList.size}")
            dataList
        }.compose(SchedulerTransformer.applySchedulers())
            .doFinally(doOnFinally)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        owner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            ).subscribe(
                { shelfBooks ->
                    bookLibManager.setCloudBooks(shelfBooks)
                },
                { throwable ->
                    Logger.exception(throwable)
                    // The error path also replaces the shelf, using an empty list, so any list
                    // from an earlier load is cleared instead of kept.
                    bookLibManager.setCloudBooks(ArrayList<ShelfBook>())
                }
            )
    }

    /**
     * Runs importFilePaths inside a Realm scope and reports through LocalImportObserver. onFinish
     * comes from doFinally after success, after error or on disposal. Binding casts context to
     * LifecycleOwner, so a plain Context throws ClassCastException as soon as this is called.
     */
    fun importSelectedFiles(
        selectedList: List<String>,
        requestCallback: RequestCallback<BookCopyResponse>
    ) {
        RealmRxHelper.fromQuery { realm ->
            importFilePaths(selectedList, this, realm)
        }.compose(SchedulerTransformer.applySchedulers())
            .doFinally {
                requestCallback.onFinish()
            }
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context as LifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(LocalImportObserver(requestCallback))
    }

    /**
     * Uses the same pipeline as importSelectedFiles, but for content URIs, through importFromUris
     * and RelatedImportObserver.
     */
    fun associateBooks(
        selectedBooks: List<Uri>,
        requestCallback: RequestCallback<BookCopyResponse>
    ) {
        RealmRxHelper.fromQuery { realm ->
            importFromUris(selectedBooks, this, realm)
        }.compose(SchedulerTransformer.applySchedulers())
            .doFinally {
                requestCallback.onFinish()
            }
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context as LifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(RelatedImportObserver(requestCallback))
    }

    /**
     * Combines a category request and a cloud request with biFunction and delivers the one
     * combined value to baseObserver. When shouldQueryLocal is true, the local shelf is read and
     * pushed to setCloudBooks first, and the two Singles are subscribed only after that. A
     * non-null extraDoOnFinish replaces the default logging action instead of running next to it.
     */
    fun <T1, T2, R> loadCategoryAndCloudBooks(
        owner: LifecycleOwner,
        shouldQueryLocal: Boolean,
        categoryObservable: Single<T1>,
        cloudObservable: Single<T2>,
        biFunction: BiFunction<T1, T2, R>,
        baseObserver: BaseObserver<R>,
        extraDoOnFinish: Action?
    ) {
        if (shouldQueryLocal) {
            RealmRxHelper.fromQuery { realm ->
                BookSyncRepository.getInstance().getBooksByReadProgress(realm)
            }.map { bookList ->
                val dataList = ArrayList<ShelfBook>()
                if (bookList.isNotEmpty()) {
                    for (bookInfo in bookList) {
                        val shelfBook = createShelfBook(
                            bookInfo.guid,
                            bookInfo.bookName,
                            bookInfo.fileName,
                            bookInfo.sync,
                            bookInfo.getMD5(),
                            bookInfo.readProgressUpdateTime,
                            bookInfo.createTime,
                            null,
                            bookInfo.fileSize,
                            bookInfo.fileType,
                            bookInfo.filePath,
                            bookInfo.coverPath,
                            if (bookInfo.sync) {
                                10
                            } else {
                                9
                            }
                        )
                        dataList.add(shelfBook)
                        LogUtils.log(
                            "db获得本地图书",
                            "${shelfBook.bookName} Status: ${shelfBook.syncState} sync: ${bookInfo.readProgressUpdateTime} MD5: ${bookInfo.getMD5()}"
                        )
                    }
                }
                // This side effect runs inside map, before either remote Single is subscribed. The
                // list returned below is then dropped by flatMap, which ignores its input.
                bookLibManager.setCloudBooks(dataList)
                dataList
            }.flatMap {
                // zip waits for both Singles and calls biFunction once. If either one fails, the
                // error goes to baseObserver and the other result is discarded.
                Observable.zip(
                    categoryObservable.toObservable(),
                    cloudObservable.toObservable(),
                    biFunction
                )
            }.compose(SchedulerTransformer.applySchedulers())
                .doFinally(extraDoOnFinish
                    ?: Action { LogUtils.log("分类, 云端请求", "请求最后一步，完成了") })
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            owner,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe(baseObserver)
        } else {
            // Without the local read, both requests are subscribed as soon as the chain is
            // subscribed.
            Observable.zip(
                categoryObservable.toObservable(),
                cloudObservable.toObservable(),
                biFunction
            ).compose(SchedulerTransformer.applySchedulers())
                .doFinally(extraDoOnFinish
                    ?: Action { LogUtils.log("分类, 云端请求", "请求最后一步，完成了") })
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            owner,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe(baseObserver)
        }
    }

    /**
     * 处理云端图书：获取阅读信息，提取封面，存数据库
     */
    fun processCloudBook(
        bookGuid: String,
        bookName: String,
        fileType: Int,
        requestCallback: RequestCallback<ShelfBook>
    ) {
        // Fetches the server's reading state for a downloaded book. It then builds a BookInfo from
        // the file already stored at the guid's book path, saves it with sync set to true, and
        // emits the resulting ShelfBook to CloudBookObserver.
        ApiProvider.getInstance().services.getServerBookReadInfo(
            spHelper.userToken,
            spHelper.deviceId,
            bookGuid
        ).flatMap { response ->
            val bookTask = bookLibManager.loadTasks[bookGuid]
            // Reuses the pending download task's createTime when a task exists for this guid, so
            // the stored record keeps the task's time. Otherwise the current time is used.
            val locTime = if (bookTask != null) {
                bookTask.createTime
            } else {
                BookUtils.currentTimeMillis()
            }
            var readProgress: String? = null
            var bookMark: String? = null
            var note: String? = null
            var readProgressUpdateTime = 0L
            var bookMarkUpdateTime = 0L
            var noteUpdateTime = 0L
            // Only response code 1 copies the reading state. Any other code leaves progress,
            // bookmark and note null with timestamps at 0, and the book is still saved.
            if (response.code == 1) {
                readProgress = response.readProgress
                bookMark = response.bookMark
                note = response.note
                readProgressUpdateTime = response.readProgressUpdateTime
                bookMarkUpdateTime = response.bookMarkUpdateTime
                noteUpdateTime = response.noteUpdateTime
            }
            // The extension is passed with a leading dot. For example, if bookTypeName returns
            // epub, the value is ".epub", and both the cover lookup and the file path use it.
            val coverPath = extractCoverPath(bookGuid, ".${BookUtils.bookTypeName(fileType)}")
            val filePath = BookUtils.bookFilePath(context, bookGuid, ".${BookUtils.bookTypeName(fileType)}")
            // File.length returns 0 for a missing file. toInt keeps only the low 32 bits, so a
            // file larger than Int.MAX_VALUE bytes does not fit.
            val fileSize = File(filePath).length().toInt()
            val md5 = BookUtils.computeFileMd5(filePath)
            val bookInfo = createBookInfo(
                bookGuid,
                bookName,
                "$bookGuid.${BookUtils.bookTypeName(fileType)}",
                fileSize,
                fileType,
                coverPath,
                filePath,
                md5,
                true,
                readProgress,
                bookMark,
                note,
                readProgressUpdateTime,
                bookMarkUpdateTime,
                noteUpdateTime,
                locTime
            )
            // The nested fromQuery runs saveSingleBook in its own Realm scope. flatMap makes that
            // emission the single ShelfBook of this chain, and saveSingleBook needs a loadTasks
            // entry for the guid.
            RealmRxHelper.fromQuery { realm ->
                saveSingleBook(bookInfo, realm)
            }
        }.compose(SchedulerTransformer.applySchedulers())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context as LifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(CloudBookObserver(requestCallback, this, bookGuid))
    }

    /**
     * 获取封面, db操作并返回对应图书
     */
    fun processWifiBook(
        bookGuid: String,
        fileName: String,
        fileSize: Int,
        extension: String,
        filePath: String,
        requestCallback: RequestCallback<BookCopyResponse>
    ) {
        // Registers a file that an online or Wi-Fi transfer has already written to filePath.
        // importTransferredBook checks its MD5, extracts a cover and writes the record, and
        // TransferBookObserver forwards the response. No doFinally is attached on this path, so
        // the callback receives no onFinish from it.
        LogUtils.log(
            "在线传书/WIFI传书流程",
            "coverAndDb: $bookGuid  $fileName"
        )
        RealmRxHelper.fromQuery { realm ->
            importTransferredBook(filePath, this, bookGuid, extension, fileName, fileSize, realm)
        }.compose(SchedulerTransformer.applySchedulers())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        context as LifecycleOwner,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(TransferBookObserver(requestCallback, this, bookGuid))
    }

    /**
     * Copies the flat fields onto ShelfBookBuilder. readProgressUpdateTime is stored as
     * lastReadTime; every other value goes to the setter of the same name.
     */
    fun createShelfBook(
        guid: String,
        bookName: String,
        fileName: String,
        sync: Boolean,
        md5: String?,
        readProgressUpdateTime: Long,
        createTime: Long,
        ossAddress: String?,
        fileSize: Int,
        fileType: Int,
        filePath: String,
        coverPath: String?,
        syncState: Int
    ): ShelfBook {
        return ShelfBook.ShelfBookBuilder()
            .setGuid(guid)
            .setBookName(bookName)
            .setSync(sync)
            .setMd5(md5)
            .setLastReadTime(readProgressUpdateTime)
            .setCreateTime(createTime)
            .setFileName(fileName)
            .setOssAddress(ossAddress)
            .setFileSize(fileSize)
            .setFileType(fileType)
            .setFilePath(filePath)
            .setCoverPath(coverPath)
            .setSyncState(syncState)
            .build()
    }

    /**
     * Parses the book at the guid's path as EPUB, takes its cover bytes and a type-based
     * extension, and saves them with BookUtils.saveCover, returning the saved path. Each missing
     * piece (no publication box, no cover bytes, no type) returns null. Any exception is reported
     * to reportManager and also returns null, so callers get a null coverPath instead of a
     * failure.
     */
    private fun extractCoverPath(bookGuid: String, fileExtension: String): String? {
        try {
            val filePath = BookUtils.bookFilePath(context, bookGuid, fileExtension)
            val parseResult = BookOpener.parseEpub2(filePath)
            val pubBox = parseResult.pubBox
            if (pubBox === null) {
                return null
            }
            // Drops the first character of the cover href. The value is used only in the report
            // message and is null when the publication has no cover link.
            val href = pubBox.publication.coverLink?.href?.substring(1)
            reportManager.report("图书下载进行中, 解析图书封面, href: $href", null)
            val coverArray = BookOpener.getCoverBytes(pubBox)
                ?: return null
            val ext = BookOpener.getCoverMimeType(pubBox.publication)
                ?: return null
            return BookUtils.saveCover(context, coverArray, bookGuid, ext)
        } catch (e: Exception) {
            reportManager.report(
                "图书下载进行中, 解析图书封面失败, bookGuid: $bookGuid",
                e
            )
            return null
        }
    }

    /**
     * Copies one source into a new guid-named book location and, on success, adds a BookInfo to
     * bookCaches. Each failure appends "fileName reason" and a newline to errorMessage instead.
     * When fileUri is non-null it wins and filePath is ignored; otherwise filePath is the copy
     * source.
     */
    private fun parseBookFile(
        fileName: String,
        fileUri: Uri?,
        filePath: String?,
        errorMessage: StringBuilder,
        bookCaches: MutableList<BookInfo>
    ) {
        val fileBookGuid = BookUtils.randomUuid()
        val bookName = FileExtensions.getBaseName(fileName)
        // Lowercasing lets "EPUB" and "epub" take the same branch below, and the stored file name
        // always uses the lowercase extension.
        val extension = FileExtensions.getExtension(fileName).lowercase()
        val destFileName = "$fileBookGuid.$extension"
        val bookFilePath = BookUtils.bookFilePath(context, fileBookGuid, ".$extension")
        // 1: 复制成功, -1: 导入失败, 0: 格式无效, 2: 已存在
        val result = if (fileUri !== null) {
            BookUtils.copyUriToFile(context, fileUri, bookFilePath)
        } else {
            BookUtils.copySupportedFile(filePath, bookFilePath, destFileName)
        }
        // A result code outside 1, -1, 0 and 2 matches no branch here, so the file is neither
        // imported nor named in errorMessage.
        if (result == 1) {
            val file = if (fileUri !== null) {
                File(bookFilePath)
            } else {
                File(filePath!!)
            }
            // For a URI the size is measured on the copied file; for a path it is measured on the
            // source file.
            val fileSize = file.length().toInt()
            // Only EPUB is actually parsed. The other listed types get a ParseResult carrying just
            // their type code. Any other extension that got this far gets type -1 and is still
            // stored by the branch below.
            val parseResult = when (extension) {
                "epub" -> BookOpener.parseEpub2(bookFilePath)
                "pdf" -> ParseResult(null, "", BookType.PDF.value)
                "txt" -> ParseResult(null, "", BookType.TXT.value)
                "mobi" -> ParseResult(null, "", BookType.MOBI.value)
                "azw" -> ParseResult(null, "", BookType.AZW.value)
                "azw3" -> ParseResult(null, "", BookType.AZW3.value)
                else -> ParseResult(null, "", -1)
            }
            // For EPUB, a null pubBox means parsing failed. The copied book directory is deleted
            // and the parser's own errorMessage is reported, so nothing from this file stays on
            // disk or in bookCaches.
            if (parseResult.fileType == BookType.EPUB.value) {
                if (parseResult.pubBox != null) {
                    // extractCoverPath parses the copied file a second time. A failed cover still
                    // imports the book, with a null coverPath.
                    val coverPath = extractCoverPath(fileBookGuid, ".$extension")
                    bookCaches.add(
                        createBookInfo(
                            fileBookGuid,
                            bookName,
                            destFileName,
                            fileSize,
                            parseResult.fileType,
                            coverPath,
                            bookFilePath,
                            BookUtils.computeFileMd5(bookFilePath),
                            false,
                            null,
                            null,
                            null,
                            0L,
                            0L,
                            0L,
                            BookUtils.currentTimeMillis()
                        )
                    )
                    return
                }
                BookUtils.deleteBookDir(context, fileBookGuid)
                errorMessage.append("$fileName ${parseResult.errorMessage}")
                errorMessage.append("\n")
                return
            }
            // Non-EPUB books are stored with no cover, unsynced, with empty reading state and the
            // current time as createTime.
            bookCaches.add(
                createBookInfo(
                    fileBookGuid,
                    bookName,
                    destFileName,
                    fileSize,
                    parseResult.fileType,
                    null,
                    bookFilePath,
                    BookUtils.computeFileMd5(bookFilePath),
                    false,
                    null,
                    null,
                    null,
                    0L,
                    0L,
                    0L,
                    BookUtils.currentTimeMillis()
                )
            )
        } else if (result == -1) {
            errorMessage.append("$fileName ${context.getString(R.string.import_failed)}")
            errorMessage.append("\n")
        } else if (result == 0) {
            errorMessage.append("$fileName ${context.getString(R.string.invalid_book_file_format)}")
            errorMessage.append("\n")
        } else if (result == 2) {
            errorMessage.append("$fileName ${context.getString(R.string.already_exist)}")
            errorMessage.append("\n")
        }
    }

    /**
     * Saves the records, using saveBookInfo for one and saveBookInfos for several, and returns the
     * matching ShelfBooks paired with their guids. Every ShelfBook gets the same osAddress and
     * syncState. The guid set is a LinkedHashSet, so it keeps insertion order and merges repeated
     * guids, while the list keeps one entry per record.
     */
    private fun writeBooks(
        bookInfos: List<BookInfo>,
        realm: Realm,
        osAddress: String?,
        syncState: Int
    ): Pair<List<ShelfBook>, Set<String>> {
        Logger.tag("图书传输测试").debug("writeBookToDb: $bookInfos")
        if (bookInfos.size == 1) {
            BookSyncRepository.getInstance().saveBookInfo(realm, bookInfos[0])
        } else {
            BookSyncRepository.getInstance().saveBookInfos(realm, bookInfos)
        }
        val dataList = ArrayList<ShelfBook>()
        val bookGuidList = LinkedHashSet<String>()
        for (bookInfo in bookInfos) {
            val shelfBook = createShelfBook(
                bookInfo.guid,
                bookInfo.bookName,
                bookInfo.fileName,
                bookInfo.sync,
                bookInfo.getMD5(),
                bookInfo.readProgressUpdateTime,
                bookInfo.createTime,
                osAddress,
                bookInfo.fileSize,
                bookInfo.fileType,
                bookInfo.filePath,
                bookInfo.coverPath,
                syncState
            )
            dataList.add(shelfBook)
            bookGuidList.add(bookInfo.guid)
        }
        Logger.info("图书传输测试, writeBookToDb: ${dataList.size}")
        return Pair(dataList, bookGuidList)
    }

    /**
     * Builds a BookInfo from the given fields. A createTime of 0 is replaced by the current time;
     * any nonzero value is kept exactly as passed.
     */
    private fun createBookInfo(
        guid: String,
        bookName: String,
        fileName: String,
        fileSize: Int,
        fileType: Int,
        coverPath: String?,
        filePath: String,
        md5: String?,
        sync: Boolean,
        readProgress: String?,
        bookMark: String?,
        note: String?,
        readProgressUpdateTime: Long,
        bookMarkUpdateTime: Long,
        noteUpdateTime: Long,
        createTime: Long
    ): BookInfo {
        val bookInfo = BookInfo().apply {
            this.guid = guid
            this.bookName = bookName
            this.fileName = fileName
            this.fileSize = fileSize
            this.fileType = fileType
            this.coverPath = coverPath
            this.filePath = filePath
            setMD5(md5)
            this.sync = sync
            this.readProgress = readProgress
            this.bookMark = bookMark
            this.note = note
            this.readProgressUpdateTime = readProgressUpdateTime
            this.bookMarkUpdateTime = bookMarkUpdateTime
            this.noteUpdateTime = noteUpdateTime
            this.createTime = if (createTime != 0L) createTime else BookUtils.currentTimeMillis()
        }
        LogUtils.log(
            "图书路径测试",
            "bookName: ${bookInfo.bookName}, fileName: ${bookInfo.fileName}, coverPath: ${bookInfo.coverPath}, filePath: ${bookInfo.filePath}"
        )
        return bookInfo
    }

    /**
     * 插入单本单条数据库
     * @param bookInfo book info
     * @return ShelfBook
     */
    private fun saveSingleBook(bookInfo: BookInfo, realm: Realm): ShelfBook {
        val bookInfoList = listOf(bookInfo)
        // Requires bookLibManager.loadTasks to hold an entry for this guid. Without one, !! throws
        // NullPointerException, which reaches the chain's error path instead of saving anything.
        val osAddress = bookLibManager.loadTasks[bookInfo.guid]!!.ossAddress
        // The task's ossAddress and syncState 10 are placed on the returned ShelfBook, which
        // matches the sync flag that processCloudBook sets.
        val result = writeBooks(bookInfoList, realm, osAddress, 10)
        return result.first[0]
    }

    /**
     * Works in three phases: hash every file, drop files whose MD5 is already stored while
     * collecting their names, then parse and write the rest. Code -1 means nothing was written,
     * and code 1 means at least one book was.
     */
    private fun importFilePaths(
        filePaths: List<String>,
        importer: BookImporter,
        realm: Realm
    ): BookCopyResponse {
        val totalCount = filePaths.size
        val fileMd5Map = HashMap<String, String>(totalCount)
        // Keys are MD5s, so files with identical content in one selection collapse to the last
        // path. For example, a.epub and copy/a.epub with equal bytes leave only copy/a.epub. A
        // file that cannot be hashed is keyed by its own path, which matches no stored MD5 and so
        // passes the duplicate check.
        for (path in filePaths) {
            val md5 = BookUtils.computeFileMd5(path)
            if (md5 != null) {
                fileMd5Map[md5] = path
            } else {
                fileMd5Map[path] = path
            }
        }

        val existingBooks =
            BookSyncRepository.getInstance()
                .findBooksByMd5(realm, fileMd5Map.keys.toTypedArray())
        val errorMessage = StringBuilder()
        if (!existingBooks.isNullOrEmpty()) {
            for (existingBook in existingBooks) {
                // Remove existing books to avoid re-importing them
                val duplicatePath = fileMd5Map.remove(existingBook.getMD5())
                if (duplicatePath != null) {
                    // Example: "/sdcard/Books/x.epub" has its last '/' at index 13, so startIndex
                    // is 14 and fileName is "x.epub". A path without '/' gives index 0 and keeps
                    // the whole path.
                    val startIndex = duplicatePath.lastIndexOf("/") + 1
                    val fileName = duplicatePath.substring(startIndex)
                    errorMessage.append(fileName).append("\n")
                }
            }
        }
        // The exists message is appended once, after all the names, and only if at least one
        // stored duplicate was found.
        if (errorMessage.isNotEmpty()) {
            errorMessage.append(importer.context.getString(R.string.exist_book)).append("\n")
        }

        // When every selected file was already stored, the trailing newline is trimmed and code -1
        // is returned with no books.
        if (fileMd5Map.isEmpty()) {
            if (errorMessage.isNotEmpty()) {
                errorMessage.deleteCharAt(errorMessage.length - 1)
            }
            return BookCopyResponse(
                -1,
                null,
                "",
                errorMessage.toString()
            )
        }

        // After removal, the map values are the unique paths not yet imported. HashMap iteration
        // means they are not processed in selection order.
        val filteredFilePaths = fileMd5Map.values.toList()
        val bookCaches = ArrayList<BookInfo>()
        for (path in filteredFilePaths) {
            val file = File(path)
            val fileName = file.name
            importer.parseBookFile(fileName, null, path, errorMessage, bookCaches)
        }
        // Only the final newline is trimmed. Parse errors follow any duplicate text in the same
        // message.
        if (errorMessage.isNotEmpty()) {
            errorMessage.deleteCharAt(errorMessage.length - 1)
        }
        // Returns code 1 when any book was written, even if other files failed; errorMessage then
        // lists those failures.
        return if (bookCaches.isNotEmpty()) {
            val shelfBooks =
                importer.writeBooks(bookCaches, realm, null, 9)
            val category = importer.bookLibManager.resolveCategoryName(importer.context, shelfBooks.second)
            BookCopyResponse(
                1,
                shelfBooks,
                category,
                errorMessage.toString()
            )
        } else {
            BookCopyResponse(
                -1,
                null,
                "",
                errorMessage.toString()
            )
        }
    }

    /**
     * Handles each URI on its own. It resolves a display name, rejects URIs with no name or an
     * unsupported ending, skips those whose MD5 is already stored, and parses the rest. It always
     * returns code 1, with empty lists when nothing was imported, so callers must read the lists
     * and the message.
     */
    private fun importFromUris(
        uris: List<Uri>,
        importer: BookImporter,
        realm: Realm
    ): BookCopyResponse {
        val errorMessage = StringBuilder()
        val unsupportedList = StringBuilder()
        val bookCaches = ArrayList<BookInfo>()

        for (uri in uris) {
            LogUtils.log("uri导入流程", "uri: $uri")
            val fileName = getFileNameFromUri(importer.context, uri)
            LogUtils.log("uri导入流程", "fileName: $fileName")

            // A null name means the query failed or gave no usable name. The message added here
            // does not include a file name.
            if (fileName == null) {
                errorMessage.append(
                    importer.context.getString(R.string.message_import_associate_book_fail) + "\n"
                )
                continue
            }

            // Unsupported names go to a separate comma-separated list, which becomes one formatted
            // message at the end.
            if (!isSupportedBookFormat(fileName)) {
                unsupportedList.append(fileName).append(",")
                continue
            }

            val md5 = BookUtils.computeUriMd5(importer.context, uri)
            val existingBooks =
                BookSyncRepository.getInstance().findBooksByMd5(realm, arrayOf(md5))

            // Each URI's MD5 is compared only with records already in Realm, because writing
            // happens after the loop.
            if (existingBooks.isNotEmpty()) {
                errorMessage.append(
                    importer.context.getString(R.string.book_already_exist, fileName) + "\n"
                )
                continue
            }
            importer.parseBookFile(fileName, uri, null, errorMessage, bookCaches)
        }

        val shelfBooks = if (bookCaches.isNotEmpty()) {
            LogUtils.log("uri导入流程", "执行数据库写入")
            importer.writeBooks(bookCaches, realm, null, 9)
        } else {
            Pair(ArrayList<ShelfBook>(), LinkedHashSet())
        }

        // Example: unsupported a.doc and b.rtf build "a.doc,b.rtf,", which is trimmed to
        // "a.doc,b.rtf" and formatted into message_import_book_unsupported. In this branch the
        // trailing newline of earlier errors stays, placing the unsupported message on its own
        // line.
        if (unsupportedList.isNotEmpty()) {
            unsupportedList.deleteCharAt(unsupportedList.length - 1)
            errorMessage.append(
                importer.context.getString(
                    R.string.message_import_book_unsupported, unsupportedList
                )
            )
        } else if (errorMessage.isNotEmpty()) {
            errorMessage.deleteCharAt(errorMessage.length - 1)
        }

        val category = importer.bookLibManager.resolveCategoryName(importer.context, shelfBooks.second)

        return BookCopyResponse(
            1,
            shelfBooks,
            category,
            errorMessage.toString()
        )
    }

    /**
     * Writes one transferred file only when its MD5 is not already stored. Otherwise it returns
     * code -1 with the bare fileName as the message. The type comes from BookUtils.parseBookType
     * on the extension, and fileSize is used as given instead of measured.
     */
    private fun importTransferredBook(
        filePath: String,
        importer: BookImporter,
        bookGuid: String,
        extension: String,
        fileName: String,
        fileSize: Int,
        realm: Realm
    ): BookCopyResponse {
        val md5 = BookUtils.computeFileMd5(filePath)
        if (BookSyncRepository.getInstance().findBooksByMd5(realm, arrayOf(md5)).isEmpty()) {
            // Cover extraction is tried for every type. For a file that does not parse as EPUB it
            // returns null, and the record gets no cover.
            val coverPath = importer.extractCoverPath(bookGuid, ".$extension")
            val bookName = FileExtensions.getBaseName(fileName)
            val bookInfo = importer.createBookInfo(
                bookGuid,
                bookName,
                "$bookGuid.$extension",
                fileSize,
                BookUtils.parseBookType(extension),
                coverPath,
                filePath,
                md5,
                false,
                null,
                null,
                null,
                0L,
                0L,
                0L,
                BookUtils.currentTimeMillis()
            )
            val shelfBooks = importer.writeBooks(listOf(bookInfo), realm, null, 9)
            val category = importer.bookLibManager.resolveCategoryName(importer.context, shelfBooks.second)
            return BookCopyResponse(1, shelfBooks, category, null)
        }
        return BookCopyResponse(-1, null, "", fileName)
    }

    /**
     * Forwards subscription, result and error to the callback. onStart fires on subscription,
     * before the import runs. A code -1 response still arrives through onSuccess, so the callback
     * must check the code. Only the exception's message reaches the callback's onError.
     */
    private class LocalImportObserver(
        private val callback: RequestCallback<BookCopyResponse>
    ) : BaseObserver<BookCopyResponse>() {
        override fun onSubscribe(d: Disposable) {
            callback.onStart()
        }

        override fun onNext(result: BookCopyResponse) {
            handleImportResult(result)
        }

        override fun onError(e: ApiException) {
            Logger.error(e, "本地导入")
            callback.onError(e.message)
        }

        private fun handleImportResult(result: BookCopyResponse) {
            Logger.info("本地导入, doOnNext $result")
            callback.onSuccess(result)
        }
    }

    /**
     * Does the same forwarding as LocalImportObserver for the URI import, under its own log tag.
     */
    private class RelatedImportObserver(
        private val callback: RequestCallback<BookCopyResponse>
    ) : BaseObserver<BookCopyResponse>() {
        override fun onSubscribe(d: Disposable) {
            callback.onStart()
        }

        override fun onNext(result: BookCopyResponse) {
            handleAssociateResult(result)
        }

        override fun onError(e: ApiException) {
            Logger.error(e, "关联图书导入")
            callback.onError(e.message)
        }

        private fun handleAssociateResult(result: BookCopyResponse) {
            Logger.info("关联图书导入, doOnNext: $result")
            callback.onSuccess(result)
        }
    }

    /**
     * Forwards the saved ShelfBook. On error it also sends a report carrying the guid to
     * reportManager, in addition to calling onError.
     */
    private class CloudBookObserver(
        private val callback: RequestCallback<ShelfBook>,
        private val importer: BookImporter,
        private val bookGuid: String
    ) : BaseObserver<ShelfBook>() {
        override fun onSubscribe(d: Disposable) {
            callback.onStart()
        }

        override fun onNext(result: ShelfBook) {
            handleShelfBook(result)
        }

        override fun onError(e: ApiException) {
            Logger.error(e, "图书传输测试")
            callback.onError(e.message)
            importer.reportManager
                .report("下载失败, processBookFromCloud, bookGuid: $bookGuid", e)
        }

        private fun handleShelfBook(result: ShelfBook) {
            callback.onSuccess(result)
        }
    }

    /**
     * Forwards the transfer response, including a code -1 duplicate result, through onSuccess. On
     * error it reports the guid to reportManager as well as calling onError.
     */
    private class TransferBookObserver(
        private val callback: RequestCallback<BookCopyResponse>,
        private val importer: BookImporter,
        private val bookGuid: String
    ) : BaseObserver<BookCopyResponse>() {
        override fun onSubscribe(d: Disposable) {
            callback.onStart()
        }

        override fun onNext(result: BookCopyResponse) {
            handleTransferResult(result)
        }

        override fun onError(e: ApiException) {
            Logger.error(e, "在线传书/WIFI传书流程")
            callback.onError(e.message)
            importer.reportManager.report(
                "在线/WIFI传书, 获取封面/数据库操作失败, bookGuid: $bookGuid",
                e
            )
        }

        private fun handleTransferResult(result: BookCopyResponse) {
            Logger.info("在线传书/WIFI传书流程, doOnNext $result")
            callback.onSuccess(result)
        }
    }

    companion object {

        /**
         * Queries the content provider and reads DISPLAY_NAME from the first row, falling back to
         * extractNameFromCursor when that value is null. A null cursor, an empty result, a missing
         * column or any exception gives null. use closes the cursor in every case.
         */
        private fun getFileNameFromUri(context: Context, uri: Uri): String? {
            val contentResolver: ContentResolver = context.contentResolver
            var fileName: String? = null

            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                try {
                    // The result of moveToFirst is not checked. On an empty cursor the next read
                    // throws, and the catch turns that into null.
                    it.moveToFirst()
                    // Try to get the file name from OpenableColumns.DISPLAY_NAME
                    fileName = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))

                    // If the display name is null, derive it from the MIME type and title
                    if (fileName == null) {
                        fileName = extractNameFromCursor(it)
                    }
                } catch (e: Exception) {
                    fileName = null
                    Logger.error(e, "uri导入流程, getFileNameFromUri")
                }
            }

            Logger.info("uri导入流程, getFileNameFromUri: $fileName")
            return fileName
        }

        /**
         * Extracts the file name from the title column and appends a suitable extension based on MIME type,
         * falling back to the last segment of the data path.
         *
         * Supported MIME types include:
         * PDF (application/pdf),
         * Plain text (text/plain),
         * EPUB (application/epub+zip).
         */
        private fun extractNameFromCursor(cursor: Cursor): String? {
            // 特殊处理一些文件类型的拓展名问题
            val mimeType =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))
            // Only these three MIME types get a name built from the MediaStore title column. Any
            // other type goes to the DATA fallback.
            val fileNameWithExtension: String? = when (mimeType) {
                "text/plain" -> {
                    // Plain text file
                    val title =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                    // A null title makes withExtension return null, which sends the lookup to the
                    // DATA fallback. Example: title "Notes" becomes "Notes.txt", while "Notes.txt"
                    // stays unchanged.
                    title.withExtension(".txt")
                }

                "application/pdf" -> {
                    // PDF file
                    val title =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                    title.withExtension(".pdf")
                }

                "application/epub+zip" -> {
                    val title =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE))
                    title.withExtension(".epub")
                }

                else -> null
            }

            // A non-null name built from the title is returned without consulting the DATA column.
            if (fileNameWithExtension != null) {
                return fileNameWithExtension
            }

            // fallback：直接从MediaStore处获取文件名
            val dataPath =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            // Keeps only the text after the last '/'. A null DATA value throws here, and
            // getFileNameFromUri's catch turns that into null.
            val fileName = dataPath.split("/").last()

            // This check is case-sensitive and limited to these three endings. Any other name,
            // including ".mobi" or ".EPUB", returns null.
            return if (fileName.endsWith(".epub") || fileName.endsWith(".txt") || fileName.endsWith(".pdf")) {
                fileName
            } else {
                null
            }
        }

        // 扩展名追加
        private fun String?.withExtension(extension: String): String? {
            // Null stays null. A name that already ends with the extension is returned as it is,
            // so "a.pdf" stays "a.pdf" and "a" becomes "a.pdf". The comparison is case-sensitive,
            // so "A.PDF" becomes "A.PDF.pdf".
            return this?.run {
                if (endsWith(extension)) {
                    this
                } else {
                    "$this$extension"
                }
            }
        }

        /**
         * Compares only the end of the name, ignoring case and without requiring a dot before it.
         * The AZW test already accepts names ending in azw, and the AZW3 test adds names ending in
         * azw3.
         */
        private fun isSupportedBookFormat(fileName: String): Boolean {
            return fileName.endsWith("EPUB", ignoreCase = true) ||
                    fileName.endsWith("PDF", ignoreCase = true) ||
                    fileName.endsWith("TXT", ignoreCase = true) ||
                    fileName.endsWith("MOBI", ignoreCase = true) ||
                    fileName.endsWith("AZW", ignoreCase = true) ||
                    fileName.endsWith("AZW3", ignoreCase = true)
        }
    }
}
