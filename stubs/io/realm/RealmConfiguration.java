// Stand-in for io.realm.RealmConfiguration (Realm Java): names the file, in the app's files dir,
// that holds one Realm.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private final File directory;
        private String fileName = "default.realm";

        public Builder() {
            Context context = Realm.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            // Holds only the file; Realm's also carries schema version, encryption key and
            // migration, which this stub cannot set.
            return new RealmConfiguration(new File(directory, fileName));
        }
    }
}
