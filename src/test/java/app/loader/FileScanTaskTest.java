/*
 * Runs FileScanTask directly on the test thread over a temporary folder with one book at its top
 * and one in a subfolder, and checks that each lands in the result map under its extension's key.
 */
package app.loader;

import static org.junit.Assert.assertEquals;

import com.leon.lfilepickerlibrary.ui.FileDoc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The book scan files each book found under the chosen folder under its type. */
@RunWith(RobolectricTestRunner.class)
public class FileScanTaskTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Casts each item to FileDoc and keeps the names in result order, so the assertions compare
     * exact lists.
     */
    private static List<String> names(ScanResult result) {
        List<String> names = new ArrayList<>();
        for (Object doc : result.getItems()) names.add(((FileDoc) doc).getName());
        return names;
    }

    @Test
    public void booksInTheFolderItselfAndBelowItAreFound() throws Exception {
        storage.newFile("Walden.epub");
        storage.newFolder("Download");
        storage.newFile("Download/notes.txt");
        String[] types = {"epub", "txt", "pdf", "mobi", "azw", "azw3"};

        Map<String, ScanResult> found = new FileScanTask(storage.getRoot().getPath(), types, null).scanInBackground();

        assertEquals(List.of("Walden.epub"), names(found.get("epub")));
        // notes.txt sits in Download, so finding it shows that the scan descends into subfolders.
        assertEquals(List.of("notes.txt"), names(found.get("txt")));
    }
}
