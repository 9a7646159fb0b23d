/*
 * Realm-persisted record for one book, keyed by guid, that holds file details plus reading
 * progress, bookmark and note strings, each paired with its own update time. Identity rests on the
 * guid alone: hashCode hashes it, and equals matches it against another BookInfo or against the
 * ids of ShelfBook and CloudBook objects.
 */
package com.beldedex.neatreader.r2.database;

import com.beldedex.neatreader.model.CloudBook;
import com.beldedex.neatreader.model.ShelfBook;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BookInfo extends RealmObject {
    /**
     * Primary key: Realm keeps at most one stored BookInfo per guid value.
     */
    @PrimaryKey
    private String guid;
    /**
     * Only getSync and setSync read or write this flag; no other method here consults it.
     */
    private boolean sync;   //标记文件是否已同步
    private String bookName;    //书名
    private String fileName;    //书文件名
    private String filePath;    //书文件路径
    private String coverPath;   //封面路径
    /**
     * Stored as an int, so sizes above 2147483647 cannot be held.
     */
    private int fileSize;   //书文件大小
    private int fileType;   //书类型
    private long createTime;    //创建时间

    /**
     * The three synced strings (progress, bookmark, note) each have a separate update time, so one
     * can change without altering the others' times.
     */
    private String readProgress;    //阅读进度
    private long readProgressUpdateTime;    //阅读进度更新时间

    private String bookMark;    //书签
    private long bookMarkUpdateTime;    //书签更新时间

    private String note;    //笔记
    private long noteUpdateTime;    //笔记更新时间

    private String md5;

    /**
     * Realm requires a public no-argument constructor to build instances when it reads records;
     * every field starts as null, false or 0.
     */
    public BookInfo() {
    }

    /**
     * Joins every field in declaration order; null strings print as null.
     */
    @Override
    public String toString() {
        return "BookInfo{" +
                "guid='" + guid + '\'' +
                ", sync=" + sync +
                ", bookName='" + bookName + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", createTime=" + createTime +
                ", readProgress='" + readProgress + '\'' +
                ", readProgressUpdateTime=" + readProgressUpdateTime +
                ", bookMark='" + bookMark + '\'' +
                ", bookMarkUpdateTime=" + bookMarkUpdateTime +
                ", note='" + note + '\'' +
                ", noteUpdateTime=" + noteUpdateTime +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(String readProgress) {
        this.readProgress = readProgress;
    }

    public long getReadProgressUpdateTime() {
        return readProgressUpdateTime;
    }

    public void setReadProgressUpdateTime(long readProgressUpdateTime) {
        this.readProgressUpdateTime = readProgressUpdateTime;
    }

    public String getBookMark() {
        return bookMark;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public long getBookMarkUpdateTime() {
        return bookMarkUpdateTime;
    }

    public void setBookMarkUpdateTime(long bookMarkUpdateTime) {
        this.bookMarkUpdateTime = bookMarkUpdateTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getNoteUpdateTime() {
        return noteUpdateTime;
    }

    public void setNoteUpdateTime(long noteUpdateTime) {
        this.noteUpdateTime = noteUpdateTime;
    }

    public String getMD5() {
        return md5;
    }

    /**
     * Stores the argument in md5; this getter and setter pair uses the MD5 spelling rather than
     * the field name.
     */
    public void setMD5(String md5Score) {
        this.md5 = md5Score;
    }

    /**
     * The hash depends only on guid, which keeps it consistent with equals; guid must be set
     * first, or guid.hashCode() throws NullPointerException. Example: guid "a" gives 31 * 17 + 97
     * = 624.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + guid.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true before any guid is read.
        if (this == obj) {
            return true;
        }
        // A ShelfBook matches when its getGuid5() string equals this guid; that id must be
        // non-null, or the call throws NullPointerException.
        if (obj instanceof ShelfBook) {
            return ((ShelfBook) obj).getGuid5().equals(guid);
        } else if (obj instanceof CloudBook) {
            // A CloudBook, like another BookInfo below, is compared by its getGuid() against this
            // guid.
            return ((CloudBook) obj).getGuid().equals(guid);
        } else if (obj instanceof BookInfo) {
            return ((BookInfo) obj).getGuid().equals(guid);
        }
        // Every other type, and null (instanceof is false for null), is never equal.
        return false;
    }
}
