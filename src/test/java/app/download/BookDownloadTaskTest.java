/*
 * Checks that BookDownloadTask, given a response body of unknown length, writes every byte to the
 * requested path and that the last onProgress call it makes reports completion.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Writing a downloaded book: the last progress report says it is complete. */
public class BookDownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBookSentWithoutItsLengthIsReportedCompleteOnceWritten() throws IOException {
        byte[] book = new byte[5000];
        File file = new File(folder.getRoot(), "g1/g1.epub");
        // A one-element array lets the anonymous subclass record a value, since it can only
        // capture effectively final locals.
        boolean[] completed = new boolean[1];
        BookDownloadTask task = new BookDownloadTask("g1", file.getPath()) {
            @Override public void onComplete(String filePath) {}
            @Override public void onError(String msg, String guid) {}
            @Override public void onSubscribe(Disposable disposable, String guid) {}
            // Each call overwrites the flag, so after download returns it holds only the last
            // report's hasCompleted.
            @Override public void onProgress(long downloaded, long total, boolean hasCompleted, String guid, String filePath) {
                completed[0] = hasCompleted;
            }
        };

        // A content length of -1 marks the length as unknown; the assertions right after rely on
        // download finishing on this thread.
        task.download(ResponseBody.create(null, -1, new Buffer().write(book)));
        assertTrue(completed[0]);
        assertArrayEquals(book, Files.readAllBytes(file.toPath()));
    }
}
