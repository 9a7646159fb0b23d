/*
 * Stores each book's reading state in Realm and tracks which parts of it still need uploading.
 * BookInfo rows hold the progress, bookmark and note, each with an update time. SyncTask rows
 * share the book's guid and hold the values waiting to upload, and Pagination rows hold layout
 * data per book and param. A local edit goes through updateBookAndSync, which writes BookInfo and,
 * when the book's sync flag is set, also writes SyncTask. After the server answers, cleanSyncTasks
 * or clearSyncTask null the uploaded fields or delete the task, and applyReadingProgress writes
 * server values into BookInfo. Methods that call executeTransaction open their own transaction;
 * every other write must run inside one the caller already holds.
 */
package com.beldedex.neatreader.core.datautils;

import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.database.Pagination;
import com.beldedex.neatreader.r2.database.SyncTask;
import com.beldedex.neatreader.model.ReadInfo;
import com.beldedex.neatreader.model.ReadInfoResponse;
import com.beldedex.neatreader.model.ReadRecord;
import com.beldedex.neatreader.r2.work.SyncStatus;
import com.beldedex.neatreader.utils.BookUtils;
import com.beldedex.neatreader.utils.LogUtils;

import logging.ErrorLogger;
import logging.Logger;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 此仓库管理阅读记录和同步信息
 */
public class BookSyncRepository {

    /**
     * Realm file name for callers; getRealm itself opens Realm's default instance instead of
     * opening a file by this name.
     */
    public static final String DB_NAME = "neatDB.realm";
    /**
     * Field names used in Realm queries; they must match the model field names or the query fails
     * at runtime. COLUMN_GUID serves both BookInfo and SyncTask, because a SyncTask's guid is its
     * book's guid.
     */
    private static final String COLUMN_GUID = "guid";
    private static final String COLUMN_BOOK_GUID = "bookGuid";
    private static final String COLUMN_PARAM = "param";
    private static final String COLUMN_SYNC = "sync";
    private static final String COLUMN_MD5 = "md5";

    /**
     * Lazily created shared instance; the repository keeps no per-call data, so every caller uses
     * the same object.
     */
    private static BookSyncRepository instance;
    // Never injected: the catches in clearSyncTask log through Logger instead.
    ErrorLogger logger;

    private BookSyncRepository() {}

    /**
     * The second null check inside the lock makes a thread that waited there reuse the instance
     * built by the thread that got the lock first.
     */
    public static BookSyncRepository getInstance() {
        if (instance == null) {
            synchronized (BookSyncRepository.class) {
                if (instance == null) {
                    instance = new BookSyncRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Writes values received for a book into its BookInfo and then removes the book's pending
     * SyncTask. A null argument means "leave this field", and each non-null value is stored with
     * its own time; for example readProgress "p" with the other two null sets only the progress
     * and its time. When all three are null, only the SyncTask is deleted. It opens its own
     * transaction, so the realm must not already be in one.
     */
    public void applyReadingProgress(Realm realm,
                                     String bookGuid,
                                     String readProgress,
                                     String bookMark,
                                     String note,
                                     long progress_updateTime,
                                     long mark_updateTime,
                                     long note_updateTime
    ) {
        // Looks up the book's pending upload record; the variable named guid holds that SyncTask,
        // not a string.
        SyncTask guid = realm.where(SyncTask.class)
                .equalTo(COLUMN_GUID, bookGuid)
                .findFirst();

        if (
                readProgress == null &&
                        bookMark == null &&
                        note == null
        ) {
            //如果ReadProgress, bookMark, note都为空, 则直接删除SyncTask
            realm.executeTransaction(r -> {
                if (guid != null) {
                    guid.deleteFromRealm();
                }
            });
        } else {

            //如果有bookMark, note, 则需要更新
            BookInfo bookInfo = findBookInfo(realm, bookGuid);

            // With no BookInfo row nothing is written, and the SyncTask is kept as well.
            if (bookInfo != null) {
                realm.executeTransaction(r -> {
                    //更新readProgress(阅读进度)
                    if (readProgress != null) {
                        bookInfo.setReadProgress(readProgress);
                        bookInfo.setReadProgressUpdateTime(progress_updateTime);
                    }
                    //更新BookMark(书签)
                    if (bookMark != null) {
                        bookInfo.setBookMark(bookMark);
                        bookInfo.setBookMarkUpdateTime(mark_updateTime);
                    }
                    if (note != null) {
                        bookInfo.setNote(note);
                        bookInfo.setNoteUpdateTime(note_updateTime);
                    }
                    //处理完成, 删除SyncTask
                    if (guid != null) {
                        guid.deleteFromRealm();
                    }
                });

            }
        }
        LogUtils.INSTANCE.log("同步, 打开书本", "3.25 数据库bookInfo syncTask删除完毕");
    }

    //更新同步状态
    public void updateSyncStatus(Realm realm, Map<String, Boolean> statusByGuid) {
        RealmResults<BookInfo> bookInfoResults = realm.where(BookInfo.class)
                .in(COLUMN_GUID, statusByGuid.keySet().toArray(new String[0]))
                .findAll();

        // When none of the listed books exist, no transaction is opened.
        if (bookInfoResults != null && !bookInfoResults.isEmpty()) {
            realm.executeTransaction(r -> {
                //更新同步状态
                for (BookInfo bookInfo : bookInfoResults) {
                    // Logs the flag as it was before this update.
                    LogUtils.INSTANCE.log("更新同步状态", "name: " + bookInfo.getBookName() + " sync: " + bookInfo.getSync());
                    // A null map value leaves the stored flag unchanged.
                    if (statusByGuid.get(bookInfo.getGuid()) != null) {
                        bookInfo.setSync(statusByGuid.get(bookInfo.getGuid()));
                    }
                }
            });
        }
        LogUtils.INSTANCE.log("更新同步状态", "更新完毕");
    }

    //更新同步状态
    public void markBookSync(Realm r, String bookGuid, boolean sync) {
        LogUtils.INSTANCE.log("更新同步状态", "更新完毕");
        BookInfo bookInfo = findBookInfo(r, bookGuid);
        if (bookInfo != null) {
            bookInfo.setSync(sync);
        }
    }

    /**
     * Does the same as markBookSync, with the lookup written inline; it likewise needs the
     * caller's transaction.
     */
    public void setBookSyncFlag(Realm r, String bookGuid, boolean sync) {
        //根据guid查找bookInfo
        BookInfo bookInfo = r.where(BookInfo.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        //如果bookInfo不为空, 则设置对应的sync
        if (bookInfo != null) {
            bookInfo.setSync(sync);
        }
    }

    /**
     * Returns the guids of the books flagged for sync, then deletes those BookInfo rows and every
     * SyncTask and Pagination row, including rows of books that are not synced. It needs the
     * caller's transaction. When no book is flagged, the result is an empty list, but the other
     * two tables are still emptied.
     */
    public List<String> getSyncedBookGuids(Realm r) {
        //获取book_info表中正在同步的bookGuid
        RealmResults<BookInfo> bookInfos = r.where(BookInfo.class)
                .equalTo(COLUMN_SYNC, true)
                .findAll();

        RealmResults<SyncTask> syncTasks = r.where(SyncTask.class).findAll();

        RealmResults<Pagination> pagination = r.where(Pagination.class).findAll();

        // The guids are copied into a plain list before the deletes, because a deleted Realm
        // object can no longer be read.
        List<String> bookGuids = new ArrayList<>(bookInfos.size());
        for (BookInfo info : bookInfos) {
            bookGuids.add(info.getGuid());
        }

        //删除同步中的bookInfo, 以及syncTask和pagination表中的所有数据
        if (!bookInfos.isEmpty()) {
            bookInfos.deleteAllFromRealm();
        }

        if (!syncTasks.isEmpty()) {
            syncTasks.deleteAllFromRealm();
        }
        if (!pagination.isEmpty()) {
            pagination.deleteAllFromRealm();
        }


        return bookGuids;
    }

    /**
     * Calls insertOrUpdate without opening a transaction, so it must run inside the caller's
     * transaction.
     */
    public void saveBookInfo(Realm r, BookInfo bookInfo) {
        r.insertOrUpdate(bookInfo);
    }

    public void saveBookInfos(Realm r, List<BookInfo> bookInfos) {
        r.insertOrUpdate(bookInfos);
    }


    //保存排版信息
    public void savePagination(Realm realm, String bookGuid, String param, String pagination) {
        Pagination pager = new Pagination.Builder().guid(BookUtils.randomUuid()).bookGuid(bookGuid).param(param).paginationDetail(pagination).build();
        realm.executeTransaction(r -> {
            r.insertOrUpdate(pager);
        });
    }

    /**
     * Deletes, for every guid in the list, the BookInfo and SyncTask rows with that guid and the
     * Pagination rows with that bookGuid. The raw list must hold only Strings, or toArray into a
     * String array throws ArrayStoreException.
     */
    public void deleteBooksByGuids(Realm realm, List bookGuids) {
        RealmResults<BookInfo> bookInfo = realm.where(BookInfo.class)
                .in(COLUMN_GUID, (String[]) bookGuids.toArray(new String[0]))
                .findAll();
        RealmResults<Pagination> pagination = realm.where(Pagination.class)
                .in(COLUMN_BOOK_GUID, (String[]) bookGuids.toArray(new String[0])).findAll();
        RealmResults<SyncTask> syncTask = realm.where(SyncTask.class)
                .in(COLUMN_GUID, (String[]) bookGuids.toArray(new String[0]))
                .findAll();

        //此方法不开启事务, 调用方需要包裹Realm transaction
        if (bookInfo != null && !bookInfo.isEmpty()) {
            bookInfo.deleteAllFromRealm();
        }

        if (pagination != null && !pagination.isEmpty()) {
            pagination.deleteAllFromRealm();
        }

        if (syncTask != null && !syncTask.isEmpty() && syncTask.isValid()) {
            syncTask.deleteAllFromRealm();
        }
    }


    /**
     * For each pending SyncTask whose guid has a response in the map, clears the fields that the
     * response reports as handled. Tasks with no entry in the map are left as they are. It needs
     * the caller's transaction.
     */
    public void cleanSyncTasks(Realm r, Map<String, ReadInfoResponse> readInfoResponseMap) {
        //查詢SyncTask, 清理已同步的字段
        RealmResults<SyncTask> syncTasks = r.where(SyncTask.class).findAll();
        Logger.info("同步流程[数据库操作], 4.1. 清理syncTask, size = %s", syncTasks.size());
        for (SyncTask syncTask : syncTasks) {
            ReadInfoResponse resp = readInfoResponseMap.get(syncTask.getGuid());
            if (resp != null) {
                clearSyncFields(syncTask, resp.hasReadProgress(), resp.hasBookMark(), resp.hasNote());
            }
        }
    }

    /**
     * When all three flags are true, the row is deleted whatever it holds. Otherwise each flagged
     * field that is still set is nulled and its time is reset to 0. For example, progress true,
     * bookmark true and note false clears progress and bookmark, and the row stays even when its
     * note is already null.
     */
    private void clearSyncFields(SyncTask syncTask,
                                 boolean readProgressUpdated,
                                 boolean bookMarkUpdated,
                                 boolean noteUpdated) {
        if (readProgressUpdated && bookMarkUpdated && noteUpdated) {
            syncTask.deleteFromRealm();
            return;
        }

        // A field that is already null keeps its stored time, because the reset happens only
        // together with the nulling.
        if (syncTask.getReadProgress() != null && readProgressUpdated) {
            syncTask.setReadProgress(null);
            syncTask.setReadProgressUpdateTime(0L);
        }

        if (syncTask.getBookMark() != null && bookMarkUpdated) {
            syncTask.setBookMark(null);
            syncTask.setBookMarkUpdateTime(0L);
        }

        if (syncTask.getNote() != null && noteUpdated) {
            syncTask.setNote(null);
            syncTask.setNoteUpdateTime(0L);
        }
    }


    /**
     * Clears the synced parts of one book's SyncTask, choosing the rule by the concrete SyncStatus
     * type; any other type changes nothing. It returns early when there is no valid task, and it
     * needs the caller's transaction.
     */
    public void clearSyncTask(Realm r, SyncStatus readDataStatus) {
        SyncTask syncTask = r.where(SyncTask.class)
                .equalTo(COLUMN_GUID, readDataStatus.getBookGuid())
                .findFirst();

        if (syncTask == null || !syncTask.isValid()) {
            return;
        }

        // While a note is still pending (a non-null note or a non-zero note time), the row must
        // survive, so all-synced only clears progress and bookmark. Without a pending note,
        // all-synced deletes the row. The checks run in order, so at most one branch applies: if
        // progress and bookmark both report synced but isAllSynced does not, only progress is
        // cleared.
        if (readDataStatus instanceof SyncStatus.BookMarkStatus) {
            try {
                if (syncTask.getNote() != null || syncTask.getNoteUpdateTime() != 0) {
                    if (((SyncStatus.BookMarkStatus)readDataStatus).isAllSynced()) {
                        syncTask.setReadProgress(null);
                        syncTask.setReadProgressUpdateTime(0L);
                        syncTask.setBookMark(null);
                        syncTask.setBookMarkUpdateTime(0L);
                    } else if (readDataStatus.isProgressSynced()) {
                        syncTask.setReadProgress(null);
                        syncTask.setReadProgressUpdateTime(0L);
                    } else if (((SyncStatus.BookMarkStatus)readDataStatus).isBookMarkSynced()) {
                        syncTask.setBookMark(null);
                        syncTask.setBookMarkUpdateTime(0L);
                    }
                } else if (((SyncStatus.BookMarkStatus)readDataStatus).isAllSynced()) {
                    syncTask.deleteFromRealm();
                } else if (readDataStatus.isProgressSynced()) {
                    syncTask.setReadProgress(null);
                    syncTask.setReadProgressUpdateTime(0L);
                } else if (((SyncStatus.BookMarkStatus)readDataStatus).isBookMarkSynced()) {
                    syncTask.setBookMark(null);
                    syncTask.setBookMarkUpdateTime(0L);
                }
            } catch (Exception e) {
                // The error is logged with the book guid and not rethrown, so the caller's
                // transaction continues with whatever was already changed.
                Logger.error(e, "数据库错误 clearSyncTask: bookMark, bookGuid: " + readDataStatus.getBookGuid());
            }
        } else if (readDataStatus instanceof SyncStatus.BookNoteStatus) {
            try {
                if (syncTask.getBookMark() != null || syncTask.getBookMarkUpdateTime() != 0) {
                    if (((SyncStatus.BookNoteStatus)readDataStatus).isAllSynced()) {
                        syncTask.setReadProgress(null);
                        syncTask.setReadProgressUpdateTime(0L);
                        syncTask.setNote(null);
                        syncTask.setNoteUpdateTime(0L);
                    } else if (readDataStatus.isProgressSynced()) {
                        syncTask.setReadProgress(null);
                        syncTask.setReadProgressUpdateTime(0L);
                    } else if (((SyncStatus.BookNoteStatus)readDataStatus).isNoteSynced()) {
                        syncTask.setNote(null);
                        syncTask.setNoteUpdateTime(0L);
                    }
                } else if (((SyncStatus.BookNoteStatus)readDataStatus).isAllSynced()) {
                    syncTask.deleteFromRealm();
                } else if (readDataStatus.isProgressSynced()) {
                    syncTask.setReadProgress(null);
                    syncTask.setReadProgressUpdateTime(0L);
                } else if (((SyncStatus.BookNoteStatus)readDataStatus).isNoteSynced()) {
                    syncTask.setNote(null);
                    syncTask.setNoteUpdateTime(0L);
                }
            } catch (Exception e) {
                Logger.error(e, "数据库错误, clearSyncTask: note, bookGuid: " + readDataStatus.getBookGuid());
            }
        } else if (readDataStatus instanceof SyncStatus.ReadProgressStatus) {
            try {
                clearSyncFields(syncTask,
                        readDataStatus.isProgressSynced(),
                        ((SyncStatus.ReadProgressStatus)readDataStatus).isBookMarkSynced(),
                        ((SyncStatus.ReadProgressStatus)readDataStatus).isNoteSynced()
                );
            } catch (Exception e) {
                Logger.error(e, "数据库错误, clearSyncTask: All, bookGuid: " + readDataStatus.getBookGuid());
            }
        }
    }

    //关闭数据库
    public void closeRealm(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    //删除GUID对应的bookInfo, pagination, syncTask
    public void deleteBook(Realm realm, String bookGuid) {
        BookInfo bookInfo = realm.where(BookInfo.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        RealmResults<Pagination> pagination = realm.where(Pagination.class)
                .equalTo(COLUMN_BOOK_GUID, bookGuid).findAll();
        RealmResults<SyncTask> syncTask = realm.where(SyncTask.class)
                .equalTo(COLUMN_GUID, bookGuid)
                .findAll();

        //此方法不开启事务, 调用方需要包裹Realm transaction
        if (bookInfo != null) {
            bookInfo.deleteFromRealm();
        }

        if (!pagination.isEmpty()) {
            pagination.deleteAllFromRealm();
        }

        if (!syncTask.isEmpty()) {
            syncTask.deleteAllFromRealm();
        }
    }

    /**
     * Returns every book as a copy outside Realm, most recently read first, or a new empty list
     * when there are none.
     */
    public List<BookInfo> getBooksByReadProgress(Realm realm) {
        RealmResults<BookInfo> bookInfoResults = realm.where(BookInfo.class).findAll();
        // sort returns a new sorted result and leaves the original unsorted, hence the
        // reassignment.
        bookInfoResults = bookInfoResults.sort("readProgressUpdateTime", Sort.DESCENDING);

        if (!bookInfoResults.isEmpty()) {
            return realm.copyFromRealm(bookInfoResults);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Takes a copy of every pending SyncTask, so the upload works on plain objects that later
     * Realm changes do not affect.
     */
    public List<SyncTask> getSyncTasksBulk(Realm realm) {
        RealmResults<SyncTask> syncTasks = realm.where(SyncTask.class).findAll();
        LogUtils.INSTANCE.log("同步服务 bulk", "syncTask size " + syncTasks.size());
        if (!syncTasks.isEmpty() && syncTasks.isValid()) {
            return realm.copyFromRealm(syncTasks);
        } else {
            return new ArrayList<>();
        }
    }

    //根据 bookGuid 获取bookInfo表中对应的书籍
    public BookInfo findBookInfo(Realm realm, String bookGuid) {
        BookInfo bookInfo = realm.where(BookInfo.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        return bookInfo;
    }

    //获取BookInfo和SyncTask表中书籍数据, 复制出Realm后返回
    public ReadInfo getBookAndSyncTask(Realm realm, String bookGuid) {
        BookInfo bookInfo = realm.where(BookInfo.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        SyncTask syncTask = realm.where(SyncTask.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        ReadInfo readInfo;
        if (syncTask != null) {
            readInfo = new ReadInfo(realm.copyFromRealm(bookInfo), realm.copyFromRealm(syncTask));
        } else {
            readInfo = new ReadInfo(realm.copyFromRealm(bookInfo), null);

        }
        return readInfo;
    }

    //根据 bookGuid, param 获取Pagination表中排版信息
    public List<Pagination> getPaginations(Realm realm, String bookGuid, String param) {
        return realm.copyFromRealm(realm.where(Pagination.class)
                .equalTo(COLUMN_BOOK_GUID, bookGuid)
                .equalTo(COLUMN_PARAM, param)
                .findAll());
    }

    //根据 bookGuid 返回 Optional<SyncTask>
    public Optional<SyncTask> findSyncTask(Realm realm, String bookGuid) {
        SyncTask syncTask = realm.where(SyncTask.class).equalTo(COLUMN_GUID, bookGuid).findFirst();
        return Optional.ofNullable(syncTask == null ? null : realm.copyFromRealm(syncTask));
    }

    //按照md5, 在Realm中进行查找
    public List<BookInfo> findBooksByMd5(Realm r, String[] md5) {

        RealmResults<BookInfo> bookInfoResults = r.where(BookInfo.class)
                .in(COLUMN_MD5, md5)
                .findAll();

        return r.copyFromRealm(bookInfoResults);
    }


    /**
     * 注意調用getRealm後, 需要手動關閉Realm
     */
    public Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * 更新阅读信息, 如果开启同步, 也更新SyncTask表
     */
    public Optional<SyncTask> updateBookAndSync(Realm r, ReadRecord readData) {
        Logger.info("同步流程[数据库操作], 1. %s 查询图书 -> guid: %s", readData.getClass().getSimpleName(), readData.getBookGuid());
        BookInfo bookInfo = r.where(BookInfo.class)
                .equalTo(COLUMN_GUID, readData.getBookGuid())
                .findFirst();
        // One timestamp is used for both BookInfo and SyncTask, so both record the same time for
        // this edit.
        long getCurrentTimeMillis = BookUtils.currentTimeMillis();
        if (bookInfo != null) {
            if (readData instanceof ReadRecord.ReadProgress) {
                Logger.info("同步流程[数据库操作], 2. 更新readProgress阅读信息");
                bookInfo.setReadProgress(readData.getProgressStr());
                bookInfo.setReadProgressUpdateTime(getCurrentTimeMillis);
            } else if (readData instanceof ReadRecord.BookMark) {
                Logger.info("同步流程[数据库操作], 2. 更新BookMark阅读信息");
                bookInfo.setReadProgress(readData.getProgressStr());
                bookInfo.setReadProgressUpdateTime(getCurrentTimeMillis);
                bookInfo.setBookMark(((ReadRecord.BookMark)readData).getBookMarkStr());
                bookInfo.setBookMarkUpdateTime(getCurrentTimeMillis);
            } else if (readData instanceof ReadRecord.BookNote) {
                Logger.info("同步流程[数据库操作], 2. 更新BookNote阅读信息");
                bookInfo.setReadProgress(readData.getProgressStr());
                bookInfo.setReadProgressUpdateTime(getCurrentTimeMillis);
                bookInfo.setNote(((ReadRecord.BookNote)readData).getNoteStr());
                bookInfo.setNoteUpdateTime(getCurrentTimeMillis);
            }
            if (bookInfo.getSync()) {
                Logger.info("同步流程[数据库操作], 3. 同步图书 -> 同时更新bookInfo和syncTask数据");
                return Optional.of(upsertSyncTask(r, readData, getCurrentTimeMillis));
            } else {
                Logger.info("同步流程[数据库操作], 3. 未同步图书 -> 只更新bookInfo数据");
            }
        }
        return Optional.empty();
    }


    /**
     * 在Realm中 更新SyncTask表, 如果不存在则插入
     * 注意: 此方法不开启事务, 在外层保证事务处理
     */
    private SyncTask upsertSyncTask(Realm r, ReadRecord readData, long getCurrentTimeMillis) {
        Logger.info("同步流程[数据库操作], 4. 执行更新SyncTask数据");
        SyncTask syncTask = r.where(SyncTask.class)
                .equalTo(COLUMN_GUID, readData.getBookGuid())
                .findFirst();
        if (syncTask != null) {
            Logger.info("同步流程[数据库操作], 4.1 有历史syncTask数据 -> 更改syncTask记录");
            if (readData instanceof ReadRecord.ReadProgress) {
                syncTask.setReadProgress(readData.getProgressStr());
                syncTask.setReadProgressUpdateTime(getCurrentTimeMillis);
            } else if (readData instanceof ReadRecord.BookMark) {
                syncTask.setReadProgress(readData.getProgressStr());
                syncTask.setReadProgressUpdateTime(getCurrentTimeMillis);
                syncTask.setBookMark(((ReadRecord.BookMark)readData).getBookMarkStr());
                syncTask.setBookMarkUpdateTime(getCurrentTimeMillis);
            } else if (readData instanceof ReadRecord.BookNote) {
                syncTask.setReadProgress(readData.getProgressStr());
                syncTask.setReadProgressUpdateTime(getCurrentTimeMillis);
                syncTask.setNote(((ReadRecord.BookNote)readData).getNoteStr());
                syncTask.setNoteUpdateTime(getCurrentTimeMillis);
            } else {
                throw new IllegalArgumentException("未知的PendingSyncData类型: " + readData.getClass().getSimpleName());
            }
            return r.copyFromRealm(syncTask);
        } else {
            Logger.info("同步流程[数据库操作], 4.1 没有历史syncTask数据 -> 添加新的syncTask数据");
            SyncTask.Builder st = new SyncTask.Builder()
                    .guid(readData.getBookGuid());
            if (readData instanceof ReadRecord.ReadProgress) {
                st.readProgress(readData.getProgressStr())
                        .readProgressUpdateTime(getCurrentTimeMillis)
                        .build();
            } else if (readData instanceof ReadRecord.BookMark) {
                st.readProgress(readData.getProgressStr())
                        .readProgressUpdateTime(getCurrentTimeMillis)
                        .bookMark(((ReadRecord.BookMark)readData).getBookMarkStr())
                        .bookMarkUpdateTime(getCurrentTimeMillis)
                        .build();
            } else if (readData instanceof ReadRecord.BookNote) {
                st.readProgress(readData.getProgressStr())
                        .readProgressUpdateTime(getCurrentTimeMillis)
                        .note(((ReadRecord.BookNote)readData).getNoteStr())
                        .noteUpdateTime(getCurrentTimeMillis)
                        .build();
            } else {
                throw new IllegalArgumentException("未知的PendingSyncData类型: " + readData.getClass().getSimpleName());
            }
            // insertOrUpdate does not make the object passed to it managed, so the returned value
            // is an unmanaged object, like the copy returned when a task already exists.
            r.insertOrUpdate(st.build());
            return st.build();
        }
    }


    //更新coverPath
    public void updateCoverPath(Realm r, String bookGuid, String coverPath) {
        BookInfo bookInfo = findBookInfo(r, bookGuid);
        if (bookInfo != null) {
            bookInfo.setCoverPath(coverPath);
        }
    }


    //检查是否有事务, 如果有则取消
    public void updateBookProgress(Realm realm,
                                   String bookGuid,
                                   String readProgress,
                                   String bookMark,
                                   String note,
                                   long currentTimeMillis,
                                   long bookMarkUpdateTime,
                                   long noteUpdateTime) {

        BookInfo bookInfo = findBookInfo(realm, bookGuid);

        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }

        if (bookInfo != null) {
            realm.executeTransaction(r -> {
                //更新阅读进度
                if (readProgress != null) {
                    bookInfo.setReadProgress(readProgress);
                    bookInfo.setReadProgressUpdateTime(currentTimeMillis);
                }
                //更新书签
                if (bookMark != null) {
                    bookInfo.setBookMark(bookMark);
                    bookInfo.setBookMarkUpdateTime(bookMarkUpdateTime);
                }
                //更新笔记
                if (note != null) {
                    bookInfo.setNote(note);
                    bookInfo.setNoteUpdateTime(noteUpdateTime);
                }
            });
        }
    }
}
