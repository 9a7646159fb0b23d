/*
 * Streams a downloaded response body into a file at a fixed path, reporting each written chunk
 * through abstract callbacks that a subclass supplies. The caller hands the body to download; any
 * existing file at the path is deleted first and missing parent folders are created. Read or write
 * failures go to onError with the book GUID, and both streams are closed afterwards.
 */
package app.download;

import com.beldedex.neatreader.r2.apiclient.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

public abstract class BookDownloadTask {
    private String bookGuid;
    private String filePath;

    public abstract void onComplete(String filePath);

    public abstract void onError(String msg, String guid);

    public abstract void onProgress(long downloaded, long total, boolean hasCompleted, String guid, String filePath);

    public abstract void onSubscribe(Disposable disposable, String guid);

    public BookDownloadTask(String bookGuid, String filePath) {
        this.bookGuid = bookGuid;
        this.filePath = filePath;
    }

    void download(ResponseBody responseBody) {
        saveToFile(responseBody, this.filePath);
    }

    private void saveToFile(ResponseBody body, String destinationFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        // OkHttp gives -1 here when the length is unknown, which is why a final completion report
        // follows the loop.
        long total = body.contentLength();
        File file = new File(destinationFile);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        int downloaded = 0;
        byte[] data = new byte[2048];
        // If the earlier delete failed, the file still exists and nothing is written or reported.
        if (!file.exists()) {
            try {
                is = body.byteStream();
                fos = new FileOutputStream(file);
                while (true) {
                    int count = is.read(data);
                    if (count == -1) {
                        break;
                    }
                    // Example: a 5000-byte body read in full 2048-byte chunks reports 2048, 4096
                    // and 5000, with hasCompleted true only on the last.
                    downloaded += count;
                    fos.write(data, 0, count);
                    // Fires once per chunk of at most 2048 bytes; hasCompleted is true only when
                    // total matches the byte count. An unknown total is reported once the stream ends.
                    onProgress(downloaded, total, downloaded == total, this.bookGuid, null);
                }
                fos.flush();
                if (total < 0) {
                    onProgress(downloaded, downloaded, true, this.bookGuid, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                onError(ApiException.Companion.fromThrowable(e).getMessage(), this.bookGuid);
            } finally {
                // Close failures are only printed, so they never reach onError.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
