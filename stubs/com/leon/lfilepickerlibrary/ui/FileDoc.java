// Stand-in for com.leon.lfilepickerlibrary.ui.FileDoc (the LFilePicker fork the app used, not
// served here): one entry of a folder listing or a scan.
package com.leon.lfilepickerlibrary.ui;

public class FileDoc {
    private final String name;
    private final String path;
    private final long size;
    private final boolean file;
    private final boolean directory;
    private final String modifiedTime;
    private final boolean exists;

    private FileDoc(Builder builder) {
        name = builder.name;
        path = builder.path;
        size = builder.size;
        file = builder.file;
        directory = builder.directory;
        modifiedTime = builder.modifiedTime;
        exists = builder.exists;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** The last change, already formatted for display. */
    public String getModifiedTime() {
        return modifiedTime;
    }

    public boolean exists() {
        return exists;
    }

    public static class Builder {
        private String name;
        private String path;
        private long size;
        private boolean file;
        private boolean directory;
        private String modifiedTime;
        private boolean exists;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder isFile(boolean file) {
            this.file = file;
            return this;
        }

        public Builder isDirectory(boolean directory) {
            this.directory = directory;
            return this;
        }

        public Builder modifiedTime(String modifiedTime) {
            this.modifiedTime = modifiedTime;
            return this;
        }

        public Builder exists(boolean exists) {
            this.exists = exists;
            return this;
        }

        public FileDoc build() {
            return new FileDoc(this);
        }
    }
}
