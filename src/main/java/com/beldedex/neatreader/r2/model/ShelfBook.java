/*
 * Holds one shelf book's metadata (guid, name, md5, times, file and cover paths, remote address,
 * size, type, status and sync flag) and passes it between Android components as a Parcelable.
 * Instances come from the nested Builder, whose static getters feed the Builder constructor, or
 * from a Parcel that is read back in the same field order writeToParcel uses. Identity rests on
 * guid alone, since hashCode and equals use only that field. A few mutators, such as markUploaded
 * and copyFrom, change status and location after creation.
 */
package com.beldedex.neatreader.r2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldedex.neatreader.r2.database.BookInfo;

public class ShelfBook implements Parcelable {
  /**
   * Identity key that equals and hashCode compare alone, so it must be non-null before either is
   * called.
   */
  private String guid;
  private String bookName;
  private boolean isSync;
  private String md5;
  private long createTime;
  private long lastReadTime;
  private String fileName;
  private String ossAddress;
  /**
   * Stored as an int, so a size above Integer.MAX_VALUE bytes cannot be held.
   */
  private int fileSize;
  private int fileType;
  private String filePath;
  private String coverPath;
  /**
   * Status code; markUploaded and copyFrom both set it to 10.
   */
  private int status;
  /**
   * Parcelable factory used to rebuild ShelfBook objects and arrays; createFromParcel delegates to
   * the Parcel constructor.
   */
  public static final Creator<ShelfBook> CREATOR = new Creator<ShelfBook>() {
    @Override
    public ShelfBook createFromParcel(Parcel source) {
      //注意！！！！
      //此处writeToParcel与createFromParcel的顺序是需要保持一直。
      return new ShelfBook(source);
    }

    @Override
    public ShelfBook[] newArray(int size) {
      // Allocates a ShelfBook array of the given size, with every slot starting null.
      return new ShelfBook[size];
    }
  };

  /**
   * Package-private, so outside code goes through Builder.build(); it copies every builder field
   * at call time, so later builder calls leave this object unchanged.
   */
  ShelfBook(Builder builder) {
    guid = Builder.getGuid(builder);
    bookName = Builder.getBookName(builder);
    isSync = Builder.isSync(builder);
    md5 = Builder.getMd5(builder);
    createTime = Builder.getCreateTime(builder);
    lastReadTime = Builder.getLastReadTime(builder);
    fileName = Builder.getFileName(builder);
    ossAddress = Builder.getOssAddress(builder);
    fileSize = Builder.getFileSize(builder);
    fileType = Builder.getFileType(builder);
    filePath = Builder.getFilePath(builder);
    coverPath = Builder.getCoverPath(builder);
    status = Builder.getStatus(builder);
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

  public int getStatus() {
    return status;
  }

  public boolean isSync() {
    return isSync;
  }

  public void setCoverPath(String coverPath) {
    this.coverPath = coverPath;
  }

  /**
   * Private, and called only by copyFrom, so fileName changes after construction only through that
   * method.
   */
  private void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setLastReadTime(long lastReadTime) {
    this.lastReadTime = lastReadTime;
  }

  public void setOssAddress(String ossAddress) {
    this.ossAddress = ossAddress;
  }

  public void setSync(boolean sync) {
    isSync = sync;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Sets status and coverPath together in one call; no other field changes.
   */
  public void updateStatusAndCover(int status, String path) {
    this.status = status;
    this.coverPath = path;
  }

  /**
   * Records a finished upload by setting the sync flag, status 10 and the remote address through
   * the public setters.
   */
  public void markUploaded(String ossAddress) {
    setSync(true);
    setStatus(10);
    setOssAddress(ossAddress);
  }

  /**
   * Copies file name, cover path, file path, last read time and remote address from cloudBook and
   * forces status to 10; guid, bookName, md5, createTime, size, type and isSync keep their own
   * values. cloudBook must be non-null.
   */
  public void copyFrom(ShelfBook cloudBook) {
    this.setFileName(cloudBook.getFileName());
    this.setCoverPath(cloudBook.getCoverPath());
    this.setFilePath(cloudBook.getFilePath());
    this.setStatus(10);
    this.setLastReadTime(cloudBook.getLastReadTime());
    this.setOssAddress(cloudBook.getOssAddress());
  }

  /**
   * Hashes guid only, matching equals: for guid "abc" the result is 31 * 17 = 527 plus 96354,
   * giving 96881. A null guid throws NullPointerException.
   */
  @Override public int hashCode() {
    int result = 17;
    result = 31 * result + guid.hashCode();
    return result;
  }

  /**
   * True when obj is this object, or is a ShelfBook, CloudBook or BookInfo whose getGuid() equals
   * this guid; any other type, or null, gives false. The other object's guid must be non-null,
   * because equals is called on it.
   */
  @Override public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof ShelfBook) {
      return ((ShelfBook) obj).getGuid().equals(this.guid);
    }
    if (obj instanceof CloudBook) {
      return ((CloudBook) obj).getGuid().equals(this.guid);
    }
    if (obj instanceof BookInfo) {
      return ((BookInfo) obj).getGuid().equals(this.guid);
    }
    return false;
  }

  /**
   * Debug text listing every field except status.
   */
  @Override public String toString() {
    return "ShelfBook{" + "guid='" + guid + '\'' + ", bookName='" + bookName + '\'' + ", isSync="
        + isSync + ", md5='" + md5 + '\'' + ", createTime=" + createTime + ", lastReadTime="
        + lastReadTime + ", fileName='" + fileName + '\'' + ", ossAddress='" + ossAddress + '\''
        + ", fileSize=" + fileSize + ", fileType=" + fileType + ", filePath='" + filePath + '\''
        + ", coverPath='" + coverPath + '\'' + '}';
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.guid);
    dest.writeString(this.bookName);
    // Written as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
    // true.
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
    dest.writeInt(this.status);
  }

  /**
   * Reads values in exactly the sequence writeToParcel writes them; swapping two reads of the same
   * type would silently swap fields, for example createTime with lastReadTime.
   */
  protected ShelfBook(Parcel in) {
    this.guid = in.readString();
    this.bookName = in.readString();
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
    this.status = in.readInt();
  }

  /**
   * Mutable builder: each with method sets one field and returns this for chaining, and build()
   * can be called repeatedly, each call making a new ShelfBook from the current values.
   */
  public static class Builder {
    private String guid;
    private String bookName;
    /**
     * Defaults to unsynced with an empty md5 rather than null; all other fields keep Java defaults
     * (null or 0) unless they are set.
     */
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
    private int status;

    /**
     * Set ShelfBook's status
     */
    public Builder withStatus(int status) {
      this.status = status;
      return this;
    }

    /**
     * Set ShelfBook's coverPath
     */
    public Builder withCoverPath(String path) {
      this.coverPath = path;
      return this;
    }

    /**
     * Set ShelfBook's filePath
     */
    public Builder withFilePath(String url) {
      this.filePath = url;
      return this;
    }

    /**
     * Set ShelfBook oss address
     */
    public Builder withOssAddress(String ossAddress) {
      this.ossAddress = ossAddress;
      return this;
    }

    /**
     * Set ShelfBook's fileName
     */
    public Builder withFileName(String myName) {
      this.fileName = myName;
      return this;
    }

    /**
     * Set ShelfBook's fileSize
     */
    public Builder withFileSize(int mSize) {
      this.fileSize = mSize;
      return this;
    }

    /**
     * Set ShelfBook's fileType
     */
    public Builder withFileType(int type) {
      this.fileType = type;
      return this;
    }

    /**
     * Set ShelfBook's lastReadTime
     */
    public Builder withLastReadTime(long lastReadTime) {
      this.lastReadTime = lastReadTime;
      return this;
    }

    /**
     * Set ShelfBook's createTime
     */
    public Builder withCreateTime(long createTime) {
      this.createTime = createTime;
      return this;
    }

    /**
     * Set ShelfBook's guid
     */
    public Builder withGuid(String guid) {
      this.guid = guid;
      return this;
    }

    /**
     * Set ShelfBook's sync flag
     */
    public Builder withSync(boolean sync) {
      this.isSync = sync;
      return this;
    }

    /**
     * Set ShelfBook's md5
     */
    public Builder withMd5(String bookMd5) {
      this.md5 = bookMd5;
      return this;
    }

    /**
     * Set ShelfBook's name
     */
    public Builder withBookName(String name) {
      this.bookName = name;
      return this;
    }

    public ShelfBook build() {
      return new ShelfBook(this);
    }

    /**
     * Static accessors that read the builder's private fields for the ShelfBook(Builder)
     * constructor; they are package-private and do nothing else.
     */
    static String getBookName(Builder builder) {
      return builder.bookName;
    }

    static String getCoverPath(Builder builder) {
      return builder.coverPath;
    }

    static long getCreateTime(Builder builder) {
      return builder.createTime;
    }

    static String getFileName(Builder builder) {
      return builder.fileName;
    }

    static String getFilePath(Builder builder) {
      return builder.filePath;
    }

    static int getFileSize(Builder builder) {
      return builder.fileSize;
    }

    static int getFileType(Builder builder) {
      return builder.fileType;
    }

    static String getGuid(Builder builder) {
      return builder.guid;
    }

    static boolean isSync(Builder builder) {
      return builder.isSync;
    }

    static String getMd5(Builder builder) {
      return builder.md5;
    }

    static String getOssAddress(Builder builder) {
      return builder.ossAddress;
    }

    static long getLastReadTime(Builder builder) {
      return builder.lastReadTime;
    }

    static int getStatus(Builder builder) {
      return builder.status;
    }
  }
}
