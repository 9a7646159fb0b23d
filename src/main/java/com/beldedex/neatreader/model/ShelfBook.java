/*
 * A bookshelf entry that is built through ShelfBookBuilder, passed between Android components as a
 * Parcelable, and then updated in place as its sync details change. Identity is the guid alone:
 * equals accepts another ShelfBook, a CloudBook or a BookInfo with the same guid, and hashCode
 * hashes only the guid. markSynced and copyFrom both set syncState to 10 and change storage
 * details without touching the guid.
 */
package com.beldedex.neatreader.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldedex.neatreader.r2.database.BookInfo;

public class ShelfBook implements Parcelable {


    /**
     * Copies all thirteen builder fields as they stand; if setGuid was never called the guid is
     * null, and hashCode and equals then throw NullPointerException, so the guid must be set
     * before the book is compared or hashed.
     */
    ShelfBook(ShelfBookBuilder builder) {
        this.guid = builder.guid;
        this.bookName = builder.bookName;
        this.isSync = builder.isSync;
        this.md5 = builder.md5;
        this.createTime = builder.createTime;
        this.lastReadTime = builder.lastReadTime;
        this.fileName = builder.fileName;
        this.ossAddress = builder.ossAddress;
        this.fileSize = builder.fileSize;
        this.fileType = builder.fileType;
        this.filePath = builder.filePath;
        this.coverPath = builder.coverPath;
        this.syncState = builder.syncState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format: the Parcel constructor below must read the same thirteen
     * values in this order and with the same types, or every later field is read from the wrong
     * position. isSync travels as a single byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.bookName);
        dest.writeByte(this.isSync ? (byte) 1 : (byte) 0);
        dest.writeString(this.md5);
        dest.writeLong(this.createTime);
        dest.writeLong(this.lastReadTime);
        dest.writeString(this.fileName);
        dest.writeString(this.ossAddress);
        dest.writeInt(this.fileSize);
        dest.writeInt(this.fileType);
        dest.writeString(this.filePath);
        dest.writeString(this.coverPath);
        dest.writeInt(this.syncState);
    }


    protected ShelfBook(Parcel in) {
        this.guid = in.readString();
        this.bookName = in.readString();
        // Any non-zero byte reads back as true, the inverse of the 1/0 byte written above.
        this.isSync = in.readByte() != 0;
        this.md5 = in.readString();
        this.createTime = in.readLong();
        this.lastReadTime = in.readLong();
        this.fileName = in.readString();
        this.ossAddress = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readInt();
        this.filePath = in.readString();
        this.coverPath = in.readString();
        this.syncState = in.readInt();
    }

    /**
     * Lets Android recreate instances from a Parcel; newArray only allocates an array of the
     * requested size whose slots are null.
     */
    public static final Creator<ShelfBook> CREATOR = new Creator<ShelfBook>() {
        @Override
        public ShelfBook createFromParcel(Parcel source) {
            return new ShelfBook(source);
        }

        @Override
        public ShelfBook[] newArray(int size) {
            return new ShelfBook[size];
        }
    };


    /**
     * Fluent builder: each setter stores one value and returns the same builder so calls chain,
     * and build may be called more than once, each call producing a separate ShelfBook from the
     * current values.
     */
    public static class ShelfBookBuilder {
        private String guid;
        private String bookName;
        private boolean isSync = false;
        private String md5 = "";
        private long createTime;
        private long lastReadTime;
        private String fileName;
        private String ossAddress;
        private int fileSize;
        private int fileType;
        private String filePath;
        private String coverPath;
        private int syncState;

        public ShelfBookBuilder() {
        }


        public ShelfBookBuilder setSyncState(int val) {
            syncState = val;
            return this;
        }

        public ShelfBookBuilder setBookName(String val) {
            bookName = val;
            return this;
        }


        public ShelfBook build() {
            return new ShelfBook(this);
        }

        public ShelfBookBuilder setCoverPath(String val) {
            coverPath = val;
            return this;
        }

        public ShelfBookBuilder setCreateTime(long val) {
            createTime = val;
            return this;
        }

        public ShelfBookBuilder setFileName(String val) {
            fileName = val;
            return this;
        }

        public ShelfBookBuilder setFilePath(String val) {
            filePath = val;
            return this;
        }

        public ShelfBookBuilder setFileSize(int val) {
            fileSize = val;
            return this;
        }

        public ShelfBookBuilder setFileType(int val) {
            fileType = val;
            return this;
        }

        public ShelfBookBuilder setGuid(String val) {
            guid = val;
            return this;
        }

        public ShelfBookBuilder setSync(boolean val) {
            isSync = val;
            return this;
        }

        public ShelfBookBuilder setLastReadTime(long val) {
            lastReadTime = val;
            return this;
        }

        public ShelfBookBuilder setMd5(String val) {
            md5 = val;
            return this;
        }

        public ShelfBookBuilder setOssAddress(String val) {
            ossAddress = val;
            return this;
        }
    }

    private String guid;

    private String bookName;

    private boolean isSync = false;

    private String md5;

    private long createTime;

    private long lastReadTime;


    private String fileName;
    private String ossAddress;
    private int fileSize;
    private int fileType;
    private String filePath;
    private String coverPath;


    private int syncState;

    /**
     * Sets isSync to true, syncState to 10 and ossAddress to the given address; the three
     * assignments are independent of one another.
     */
    public void markSynced(String ossAddress) {
        setSync(true);
        setSyncState(10);
        setOssAddress(ossAddress);
    }

    /**
     * Writes both fields directly; unlike markSynced, it leaves isSync and ossAddress as they
     * were.
     */
    public void updateSyncStateAndCover(int val, String coverPath) {
        this.syncState = val;
        this.coverPath = coverPath;
    }


    public String getBookName() {
        return bookName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Returns the same guid as getGuid; equals reads the other ShelfBook's guid through this
     * accessor.
     */
    public String getGuid5() {
        return guid;
    }

    public String getGuid() {
        return guid;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public String getMd5() {
        return md5;
    }

    public String getOssAddress() {
        return ossAddress;
    }


    public int getSyncState() {
        return syncState;
    }

    public boolean isSync() {
        return this.isSync;
    }

    public void setCoverPath(String coverAddress) {
        this.coverPath = coverAddress;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLastReadTime(long val) {
        this.lastReadTime = val;
    }

    public void setOssAddress(String ossAdress) {
        this.ossAddress = ossAdress;
    }

    public void setSync(boolean val) {
        this.isSync = val;
    }

    public void setSyncState(int val) {
        this.syncState = val;
    }

    /**
     * Private, so after construction fileName changes only through copyFrom.
     */
    private void setFileName(String val) {
        this.fileName = val;
    }

    /**
     * A shelf entry matches its cloud or database counterpart when the guids are equal; any other
     * type, including null, is unequal. The counterpart's guid is dereferenced, so a null guid
     * there throws NullPointerException.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) return true;
        if (obj instanceof ShelfBook) {
            ShelfBook shelfBook = (ShelfBook) obj;
            return shelfBook.getGuid5().equals(guid);
        } else if (obj instanceof CloudBook) {
            CloudBook cloudBook = (CloudBook) obj;
            return cloudBook.getGuid().equals(guid);
        } else if (obj instanceof BookInfo) {
            BookInfo bookInfo = (BookInfo) obj;
            return bookInfo.getGuid().equals(guid);
        } else {
            return false;
        }
    }

    /**
     * Only the guid is hashed, so ShelfBooks that are equal by guid share a hash; for a guid whose
     * String hash is h, the result is 31*17 + h = 527 + h.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + guid.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ShelfBook{" +
                "guid='" + guid + '\'' +
                ", bookName='" + bookName + '\'' +
                ", isSync=" + isSync +
                ", md5='" + md5 + '\'' +
                ", createTime=" + createTime +
                ", lastReadTime=" + lastReadTime +
                ", fileName='" + fileName + '\'' +
                ", ossAddress='" + ossAddress + '\'' +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", coverPath='" + coverPath + '\'' +
                '}';
    }

    /**
     * Takes the file name, cover path, file path, last-read time and ossAddress from the given
     * book and sets syncState to 10. The guid, bookName, md5, createTime, fileSize, fileType and
     * isSync keep their current values, and the argument is only read.
     */
    public void copyFrom(ShelfBook book) {
        this.setFileName(book.getFileName());
        this.setCoverPath(book.getCoverPath());
        this.setFilePath(book.getFilePath());
        this.setSyncState(10);
        this.setLastReadTime(book.getLastReadTime());
        this.setOssAddress(book.getOssAddress());
    }
}
