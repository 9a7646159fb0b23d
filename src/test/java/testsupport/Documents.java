package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** The documents app behind the system picker: names the files of one folder and streams their bytes. */
public final class Documents {

    private static final String AUTHORITY = "test.documents";

    private Documents() {}

    public static class Provider extends ContentProvider {
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE});
            File file = new File(dir, uri.getLastPathSegment());
            // A file without an extension comes as some apps serve a book: no display name, an EPUB type and a title.
            boolean named = file.getName().contains(".");
            cursor.addRow(new Object[]{named ? file.getName() : null, file.length(), named ? null : "application/epub+zip", file.getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Serves the files of this folder from now on. */
    public static void serve(File dir) {
        Provider.dir = dir;
        Robolectric.setupContentProvider(Provider.class, AUTHORITY);
    }

    /** The picker's result for these files of the served folder. */
    public static Intent picked(String... names) {
        Intent data = new Intent();
        ClipData clip = null;
        for (String name : names) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            // The file's bytes as the provider would stream them (a ParcelFileDescriptor can't be closed on Java 17).
            shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(new File(Provider.dir, name));
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            if (clip == null) clip = ClipData.newRawUri(name, uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        data.setClipData(clip);
        return data;
    }
}
