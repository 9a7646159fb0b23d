/*
 * Realm-persisted snapshot of one book's reading progress, bookmark and note, each with its own
 * update time, keyed by the book guid. It can be filled through setters, built by Builder through
 * the SyncTask(Builder) constructor, or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order so that a parcelled instance comes back with the same
 * values.
 */
package com.beldedex.neatreader.r2.database;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SyncTask extends RealmObject implements Parcelable {
    /**
     * Primary key: Realm keeps at most one stored SyncTask per guid.
     */
    @PrimaryKey
    private String guid;    //书籍id

    private String readProgress;    //阅读进度
    private long readProgressUpdateTime;    //阅读进度更新时间

    private String bookMark;    //书签
    private long bookMarkUpdateTime;    //书签更新时间

    private String note;    //笔记
    private long noteUpdateTime;    //笔记更新时间

    /**
     * Realm requires a public no-argument constructor; fields start as null strings and zero
     * times.
     */
    public SyncTask() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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

    @Override
    public String toString() {
        return "SyncTask{" +
                "guid='" + guid + '\'' +
                ", readProgress='" + readProgress + '\'' +
                ", readProgressUpdateTime=" + readProgressUpdateTime +
                ", bookMark='" + bookMark + '\'' +
                ", bookMarkUpdateTime=" + bookMarkUpdateTime +
                ", note='" + note + '\'' +
                ", noteUpdateTime=" + noteUpdateTime +
                '}';
    }

    /**
     * Parcelable requires this public static CREATOR; createFromParcel hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<SyncTask> CREATOR = new Creator<SyncTask>() {
        @Override
        public SyncTask createFromParcel(Parcel source) {
            return new SyncTask(source);
        }

        @Override
        public SyncTask[] newArray(int size) {
            // Returns an array of the requested length that holds only nulls until it is filled.
            return new SyncTask[size];
        }
    };


    /**
     * Fluent builder whose setters return the builder for chaining; strings default to null and
     * times to 0, so calling build() with nothing set yields an empty task.
     */
    public static class Builder {
        private String guid = null;

        private String readProgress = null;

        private long readProgressUpdateTime = 0;

        private String bookMark = null;

        private long bookMarkUpdateTime = 0;

        private String note = null;

        private long noteUpdateTime = 0;

        public Builder() {

        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder readProgress(String readProgress) {
            this.readProgress = readProgress;
            return this;
        }

        public Builder readProgressUpdateTime(long readProgressUpdateTime) {
            this.readProgressUpdateTime = readProgressUpdateTime;
            return this;
        }

        public Builder bookMark(String bookMark) {
            this.bookMark = bookMark;
            return this;
        }

        public Builder bookMarkUpdateTime(long bookMarkUpdateTime) {
            this.bookMarkUpdateTime = bookMarkUpdateTime;
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public Builder noteUpdateTime(long noteUpdateTime) {
            this.noteUpdateTime = noteUpdateTime;
            return this;
        }

        /**
         * Each call creates a new SyncTask from the current builder values, so the builder can be
         * reused.
         */
        public SyncTask build() {
            return new SyncTask(this);
        }
    }

    /**
     * Copies all seven builder fields; because the constructor is public, callers can also use new
     * SyncTask(builder) directly.
     */
    public SyncTask(Builder builder) {
        this.guid = builder.guid;

        this.readProgress = builder.readProgress;
        this.readProgressUpdateTime = builder.readProgressUpdateTime;

        this.bookMark = builder.bookMark;
        this.bookMarkUpdateTime = builder.bookMarkUpdateTime;

        this.note = builder.note;
        this.noteUpdateTime = builder.noteUpdateTime;
    }

    /**
     * Returning 0 declares that the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings and longs in a fixed alternating order: guid, readProgress and its time,
     * bookMark and its time, then note and its time; flags is not used. SyncTask(Parcel) must read
     * the same types in the same order, because a swapped pair shifts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.readProgress);
        dest.writeLong(this.readProgressUpdateTime);
        dest.writeString(this.bookMark);
        dest.writeLong(this.bookMarkUpdateTime);
        dest.writeString(this.note);
        dest.writeLong(this.noteUpdateTime);
    }

    /**
     * Reads fields back in the exact order writeToParcel wrote them; writeString accepts null, so
     * null fields come back as null.
     */
    protected SyncTask(Parcel in) {
        this.guid = in.readString();
        this.readProgress = in.readString();
        this.readProgressUpdateTime = in.readLong();
        this.bookMark = in.readString();
        this.bookMarkUpdateTime = in.readLong();
        this.note = in.readString();
        this.noteUpdateTime = in.readLong();
    }
}
