/*
 * Static helpers for the book shelf: hashing imported files with MD5, copying them into per-book
 * folders under the app's external library directory, saving and checking covers, and mapping book
 * types and category colours to names and drawables. mergeBooks is the main path. It reconciles
 * the cloud books held by BookListManager with a fresh server list, flags sync changes and writes
 * them through BookSyncRepository's Realm, then rebuilds and saves the displayed shelf. Callers
 * branch on the numeric codes the copy helpers return.
 */
package com.beldedex.neatreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookSyncRepository;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.nrshared.utils.ImageFormat;
import com.beldedex.neatreader.model.CategoryColor;
import com.beldedex.neatreader.model.CloudBook;
import com.beldedex.neatreader.model.ShelfBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.readium.r2.streamer.Server.BookType;

import logging.Logger;
import config.AppVersionProvider;
import files.FileExtensions;
import imaging.ImageTransform;

public class BookUtils {
    /**
     * Builds a shelf entry for a book known only from the cloud. It is marked synced with state 8,
     * takes its last-read time from the cloud read-progress update time, and gets no local file
     * path because nothing has been downloaded.
     */
    private static ShelfBook toShelfBook(CloudBook cloudBook) {
        return new ShelfBook.ShelfBookBuilder()
                .setGuid(cloudBook.getGuid())
                .setBookName(cloudBook.getBookName())
                .setSync(true)
                .setMd5(cloudBook.getMd5())
                .setLastReadTime(cloudBook.getReadProgressUpdateTime())
                .setCreateTime(cloudBook.getCreateUnixTime())
                .setFileName(cloudBook.getFileName())
                .setOssAddress(cloudBook.getOssAddress())
                .setFileSize(cloudBook.getFileSize())
                .setFileType(cloudBook.getFileType())
                .setFilePath(null)
                .setCoverPath(cloudBook.getBookCover())
                .setSyncState(8)
                .build();
    }

    /**
     * Hashes the content behind a content Uri in 10 KB chunks and returns a 32-character lowercase
     * hex MD5. It returns null when the Uri has no authority or when opening, reading or digesting
     * throws.
     */
    public static String computeUriMd5(Context context, Uri uri) {
        String authority = uri.getAuthority();
        if (authority == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[10 * 1024];

            int length;
            try {
                while ((length = inputStream.read(buffer)) != -1) {
                    md5.update(buffer, 0, length);
                }

                inputStream.close();
                byte[] bytes = md5.digest();

                // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a
                // digest starting with byte 0x0a yields 31 digits, and the loop pads it back to
                // 32.
                BigInteger bigInt = new BigInteger(1, bytes);
                StringBuilder md5Code = new StringBuilder(bigInt.toString(16));

                while(md5Code.length() < 32) {
                    md5Code.insert(0, "0");
                }

                return md5Code.toString();
            } catch (Exception e) {
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the same MD5 hex as computeUriMd5, but for a path on disk. It returns null if the path
     * is not a regular file, so a missing path or a directory also gives null.
     */
    public static String computeFileMd5(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }

        try {
            byte[] buffer = new byte[10 * 1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream inputStream = new FileInputStream(file);

            int len;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }

                inputStream.close();
                byte[] bytes = md5.digest();

                BigInteger bigInt = new BigInteger(1, bytes);
                StringBuilder md5Code = new StringBuilder(bigInt.toString(16));

                while(md5Code.length() < 32) {
                    md5Code.insert(0, "0");
                }

                return md5Code.toString();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pairs with allowScreenOff, which clears the same window flag.
     */
    public static void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Creates the library folder under the app's external files directory. mkdirs also creates
     * missing parents, and its result is not checked.
     */
    public static void ensureLibraryDir(Context context) {
        String basePath = context.getExternalFilesDir(null).getAbsolutePath();
        File libraryDir = new File(basePath + File.separator + "library");

        if (!libraryDir.exists()) {
            libraryDir.mkdirs();
        }
    }

    /**
     * Reconciles bookListManager's cloud books with the server list, then saves the display list.
     * A null server list is treated as empty.
     */
    public static void mergeBooks(BookListManager bookListManager, List<CloudBook> cloudBooks) {
        if (cloudBooks == null) {
            cloudBooks = new ArrayList<>();
        }

        // With no local books, the shelf is just the server list converted. Otherwise each local
        // book is checked against the server list first.
        if (!bookListManager.getCloudBooks().isEmpty()) {
            Map<String, Boolean> changeState = new HashMap<>();
            Map<String, ShelfBook> shelfBookMap = new HashMap<>(bookListManager.getCloudBooks().size() + cloudBooks.size());
            // Set view of the server list for the membership checks below. The null case was
            // replaced with an empty list above, so this set always exists.
            Set<CloudBook> shelfBookSet = new HashSet<>(cloudBooks);

            for(ShelfBook localBook : bookListManager.getCloudBooks()) {
                Logger.info("图书合并流程, 遍历本地图书: " + localBook.getBookName());

                // An empty server list unsyncs every synced local book (state 9, recorded as
                // false). Otherwise a book flips to unsynced when absent from the set and to
                // synced (state 10, recorded as true) when newly present. A book whose flag
                // already matches is left untouched and not recorded.
                if (cloudBooks.isEmpty()) {
                    if (localBook.isSync()) {
                        localBook.setSync(false);
                        localBook.setSyncState(9);
                        changeState.put(localBook.getGuid5(), false);
                    }
                } else {
                    if (localBook.isSync() && !shelfBookSet.contains(localBook)) {
                        localBook.setSync(false);
                        localBook.setSyncState(9);
                        changeState.put(localBook.getGuid5(), false);
                    } else if (!localBook.isSync() && shelfBookSet.contains(localBook)) {
                        localBook.setSync(true);
                        localBook.setSyncState(10);
                        changeState.put(localBook.getGuid5(), true);
                    }
                }

                // Every local book stays on the shelf, including ones just unsynced, keyed by
                // getGuid5.
                shelfBookMap.put(localBook.getGuid5(), localBook);
            }

            // Only changed books are written, in one batch. The finally block closes the Realm
            // even if the update throws.
            if (!changeState.isEmpty()) {
                io.realm.Realm realm = BookSyncRepository.getInstance().getRealm();
                try {
                    BookSyncRepository.getInstance().updateSyncStatus(realm, changeState);
                } finally {
                    BookSyncRepository.getInstance().closeRealm(realm);
                }
            }

            // When the server list is empty, the display list is not rebuilt here, so the shelf
            // keeps its previous display books.
            if (!cloudBooks.isEmpty()) {
                for (CloudBook cloudBook : cloudBooks) {
                    // A server book whose getGuid is already a key only takes the fresh OSS
                    // address and gets status 10. Any other server book is added as a cloud-only
                    // entry with status 8.
                    if (shelfBookMap.containsKey(cloudBook.getGuid())) {
                        ShelfBook shelfBook = shelfBookMap.get(cloudBook.getGuid());
                        if (shelfBook != null) {
                            shelfBook.setOssAddress(cloudBook.getOssAddress());
                        }
                        cloudBook.setStatus(10);
                    } else {
                        ShelfBook newShelfBook = toShelfBook(cloudBook);
                        shelfBookMap.put(newShelfBook.getGuid5(), newShelfBook);
                        cloudBook.setStatus(8);
                    }
                }

                Logger.info("获取图书, 本地图书不为空, 图书合并完成, 更新书架数据源 %s", shelfBookMap.values().size());
                bookListManager.setDisplayBooks(new ArrayList<>(shelfBookMap.values()));
            }
        } else {
            // Cloud-only shelf: every server book becomes a new entry with status 8. A null or
            // empty server list leaves the shelf empty.
            List<ShelfBook> shelfBooks = new ArrayList<>();

            if (!cloudBooks.isEmpty()) {
                for(CloudBook cloudBook : cloudBooks) {
                    shelfBooks.add(toShelfBook(cloudBook));
                    cloudBook.setStatus(8);
                }
            }

            Logger.info("获取图书, 本地图书为空, 图书合并完成, 更新书架数据源");
            bookListManager.setDisplayBooks(shelfBooks);
        }

        // Runs on every path and saves whatever display list the branches above left in place.
        bookListManager.saveTotalBooks(bookListManager.getDisplayBooks());
    }

    public static String httpToHttps(String httpUrl) {
        if (httpUrl != null && httpUrl.contains("http://")) {
            return httpUrl.replaceFirst("^http://", "https://");
        }
        return httpUrl;
    }

    // Returns 1 when copied, 2 when the destination already exists, -1 on an I/O error.
    public static int copyUriToFile(Context context, Uri uri, String destFilePath) {
        // Parent folders are created first so the output stream can open. An existing destination
        // is never overwritten.
        File destFile = new File(destFilePath);
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                fileOutputStream = new FileOutputStream(new File(destFilePath));

                byte[] bytes = new byte[2048];
                int length;
                // Copies in 2 KB chunks until read reports the end of the stream. On an
                // IOException the partial destination is deleted, so a later call does not find it
                // and return 2.
                while ((length = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                destFile.delete();
                return -1;
            } finally {
                // Both streams are closed on every exit path, including the -1 return.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        } else {
            return 2;
        }
    }

    // Returns 0 for an unsupported file type, otherwise the same codes as copyUriToFile.
    public static int copySupportedFile(String sourceFilePath, String destFilePath, String displayName) {
        File destFile = new File(destFilePath);
        // The extension comes from displayName, not from the source path. It must appear exactly
        // as returned in the array from AppVersionProvider's getChannels.
        String ext = FileExtensions.getExtension(displayName);

        List<String> fileTypes = Arrays.asList(AppVersionProvider.INSTANCE.getChannels());
        if (!fileTypes.contains(ext)) {
            return 0;
        }

        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            FileInputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                // The copy steps and return codes mirror copyUriToFile, reading from a plain file
                // instead of a content Uri.
                inputStream = new FileInputStream(new File(sourceFilePath));
                fileOutputStream = new FileOutputStream(new File(destFilePath));

                byte[] bytes = new byte[2048];
                int length;
                while ((length = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                destFile.delete();
                return -1;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Writes a cover named cover.<ext> in the book's folder and returns its path. It returns null
     * when the bytes or the extension are missing, when writing fails, or when the written file
     * does not decode as an image.
     */
    public static String saveCover(Context context, byte[] imageBytes, String guid, String ext) {
        if (imageBytes == null || ext == null) {
            return null;
        } else {
            String filePath = null;
            try {
                File cover1 = new File(coverPath(context, guid, ImageFormat.JPG.getValue()));
                File cover2 = new File(coverPath(context, guid, ImageFormat.PNG.getValue()));
                // If a cover in either the JPG or PNG format already exists, nothing is written
                // and filePath stays null. The method then returns null rather than the existing
                // path.
                if (!cover1.exists() && !cover2.exists()) {
                    filePath = coverPath(context, guid, ext);
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        fos.write(imageBytes);
                    } finally {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // A file that BitmapFactory cannot decode is deleted, so a later call can write a new
            // cover.
            if (filePath != null && !isValidImage(filePath)) {
                File file = new File(filePath);
                file.delete();
                return null;
            } else {
                return filePath;
            }
        }
    }
    
    /**
     * Removes a book's folder under the library directory, or the entry itself if it is a plain
     * file. A missing path is ignored.
     */
    public static void deleteBookDir(Context context, String guid) {
        String bookDirPath = getExternalDir(context, "library") + File.separator + guid;
        File bookDir = new File(bookDirPath);
        if (bookDir.isFile()) {
            bookDir.delete();
        } else {
            if (bookDir.exists()) {
                // Only plain files directly inside are removed. File.delete on the folder succeeds
                // only once the folder is empty, and its result is not checked.
                String[] files = bookDir.list();
                if (files.length > 0) {
                    for (String file : files) {
                        File f = new File(bookDirPath + File.separator + file);
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                }
                bookDir.delete();
            }
        }
    }

    /**
     * Maps a lowercase type name to its BookType value. Matching is case-sensitive, so any other
     * name, such as "PDF" in capitals or "doc", falls back to EPUB.
     */
    public static int parseBookType(String typeName) {
        if (typeName.equals(BookType.EPUB.name().toLowerCase())) {
            return BookType.EPUB.getValue();
        } else if (typeName.equals(BookType.TXT.name().toLowerCase())) {
            return BookType.TXT.getValue();
        } else if (typeName.equals(BookType.PDF.name().toLowerCase())) {
            return BookType.PDF.getValue();
        } else if (typeName.equals(BookType.MOBI.name().toLowerCase())) {
            return BookType.MOBI.getValue();
        } else if (typeName.equals(BookType.AZW.name().toLowerCase())) {
            return BookType.AZW.getValue();
        } else if (typeName.equals(BookType.AZW3.name().toLowerCase())) {
            return BookType.AZW3.getValue();
        } else {
            return BookType.EPUB.getValue();
        }
    }

    /**
     * Inverse of parseBookType for the same six types, and also defaults to epub. A known type
     * therefore round-trips, but an unknown value comes back as the EPUB value.
     */
    public static String bookTypeName(int bookType) {
        if (bookType == BookType.EPUB.getValue()) {
            return BookType.EPUB.name().toLowerCase();
        } else if (bookType == BookType.PDF.getValue()) {
            return BookType.PDF.name().toLowerCase();
        } else if (bookType == BookType.TXT.getValue()) {
            return BookType.TXT.name().toLowerCase();
        } else if (bookType == BookType.MOBI.getValue()) {
            return BookType.MOBI.name().toLowerCase();
        } else if (bookType == BookType.AZW.getValue()) {
            return BookType.AZW.name().toLowerCase();
        } else if (bookType == BookType.AZW3.getValue()) {
            return BookType.AZW3.name().toLowerCase();
        } else {
            return BookType.EPUB.name().toLowerCase();
        }
    }

    /**
     * Cover location shared by saveCover's existence checks and by its write.
     */
    private static String coverPath(Context context, String guid, String ext) {
        return getExternalDir(context, "library") + File.separator + guid + File.separator + "cover." + ext;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
 
    /**
     * The guid is both the folder and the file-name prefix, with name appended directly: guid abc
     * and name .epub give library/abc/abc.epub.
     */
    public static String bookFilePath(Context context, String guid, String name) {
        return getExternalDir(context, "library") + File.separator + guid + File.separator + guid + name;
    }

    /**
     * Returns either the cover path as a String or an Integer drawable id for the type's default
     * cover, so the caller must accept both kinds.
     */
    public static Object coverOrDefault(String coverPath, int bookType) {
        return coverPath != null ? coverPath : defaultCoverRes(bookType);
    }

    /**
     * Any unknown category value gets the gray selector.
     */
    public static int categoryDrawable(int category) {
        if (category == CategoryColor.BLUE.getValue()) {
            return R.drawable.selector_category_blue;
        } else if (category == CategoryColor.GREEN.getValue()) {
            return R.drawable.selector_category_green;
        } else if (category == CategoryColor.PURPLE.getValue()) {
            return R.drawable.selector_category_purple;
        } else if (category == CategoryColor.ORANGE.getValue()) {
            return R.drawable.selector_category_orange;
        } else if (category == CategoryColor.RED.getValue()) {
            return R.drawable.selector_category_red;
        } else {
            return R.drawable.selector_category_gray;
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * EPUB and any unmatched type share the epub default cover.
     */
    private static int defaultCoverRes(int bookType) {
        if (bookType == BookType.TXT.getValue()) {
            return R.drawable.default_cover_txt;
        } else if (bookType == BookType.PDF.getValue()) {
            return R.drawable.default_cover_pdf;
        } else if (bookType == BookType.MOBI.getValue()) {
            return R.drawable.default_cover_mobi;
        } else if (bookType == BookType.AZW.getValue()) {
            return R.drawable.default_cover_azw;
        } else if (bookType == BookType.AZW3.getValue()) {
            return R.drawable.default_cover_azw3;
        } else {
            return R.drawable.default_cover_epub;
        }
    }

    /**
     * Glide options that show a shared placeholder while loading and the type's default cover when
     * loading fails.
     */
    public static com.bumptech.glide.request.RequestOptions defaultCoverOptions(int bookType) {
        return new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.book_cover_place_holder)
                .error(defaultCoverRes(bookType));
    }

    /**
     * Absolute path of the app's external files subfolder for the given type name, such as library
     * for book folders.
     */
    public static String getExternalDir(Context context, String str) {
        return context.getExternalFilesDir(str).getAbsolutePath();
    }

    /**
     * True only for the fully mounted read-write state; a read-only mount counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String dateFormatPattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }
 
    public static ImageTransform createRoundedTransform() {
        return ImageTransform.rounded(60);
    }

    /**
     * Tests an image by actually decoding the file, with each side cut to one eighth and RGB_565
     * used to keep memory low. A missing file, a null bitmap, a zero width or any exception counts
     * as invalid.
     */
    public static boolean isValidImage(String path) {
        if (!new File(path).exists()) {
            return false;
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                return bitmap != null && bitmap.getWidth() > 0;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
