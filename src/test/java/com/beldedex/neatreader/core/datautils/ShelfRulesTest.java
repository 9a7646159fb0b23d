/*
 * Exercises the BookListManager and SharedPreferenceHelper that the application's component hands
 * out. Books go in through saveTotalBooks and the chosen category through preferences; shown()
 * reloads and reads the display list, so each assertion sees selection, search text and the sort
 * and filter flags together. Flag changes are written to preferences, where a newly built manager
 * reads them back.
 */
package com.beldedex.neatreader.core.datautils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.AppRobolectric.app;

import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.model.ShelfBook;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.di.component.AppComponent;

/** The shelf's sort options and category filter, on the app's own BookListManager and preferences. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    private final AppComponent component = NeatApplication.Companion.from(app()).getBaseComponent();
    private final BookListManager shelf = component.getDataStore();
    private final SharedPreferenceHelper prefs = component.getPreferences();

    private static ShelfBook book(String guid, String name, long lastRead, int syncState) {
        return new ShelfBook.ShelfBookBuilder().setGuid(guid).setBookName(name).setLastReadTime(lastRead)
                .setSyncState(syncState).build();
    }

    /**
     * The selection is stored first, since loadBooksForSelection receives only the search text.
     */
    private List<String> shown(String selection, String search) {
        prefs.setSelectedCategoryOption(selection);
        shelf.loadBooksForSelection(app(), search);
        List<String> names = new ArrayList<>();
        for (ShelfBook b : shelf.getDisplayBooks()) names.add(b.getBookName());
        return names;
    }

    @Test
    public void sortOptionsAreKeptAcrossRestarts() {
        assertArrayEquals(new boolean[]{true, false, false, false}, shelf.getFilterFlags());
        shelf.updateFilterFlag(1, false);
        shelf.updateFilterFlag(3, true);
        BookListManager afterRestart = new BookListManager(prefs, new Gson());
        // Index 0 now reads false though only 1 and 3 were written, so writing index 1 cleared it;
        // these values come from preferences through the new manager.
        assertArrayEquals(new boolean[]{false, true, false, true}, afterRestart.getFilterFlags());
    }

    @Test
    public void sortingByNamePutsABookWithoutANameFirstAndTheRestInOrder() {
        // The expected order of nameless, Alpha, Beta matches neither the input order nor either
        // last-read order, so only sorting by name yields it.
        shelf.saveTotalBooks(Arrays.asList(book("b", "Beta", 30, 9), book("n", null, 20, 9), book("a", "Alpha", 10, 9)));
        shelf.updateFilterFlag(1, false);
        assertEquals(Arrays.asList(null, "Alpha", "Beta"), shown("ALL_BOOK", ""));
    }

    @Test
    public void categoriesSearchAndHiddenCloudBooksFilterTheShelf() {
        CategoryNode novels = new CategoryNode("Novels", "c1", 1, new HashSet<>(Arrays.asList("a", "c")));
        prefs.saveBookCategory(JsonListHelper.JsonListHelperCompanion.toJsonString(Arrays.asList(novels), new Gson()), 1L);
        // Cloud alone has sync state 8; the other two have 9.
        shelf.saveTotalBooks(Arrays.asList(book("a", "Alpha", 30, 9), book("b", "Beta", 20, 9), book("c", "Cloud", 10, 8)));

        assertEquals(Arrays.asList("Alpha", "Beta", "Cloud"), shown("ALL_BOOK", ""));
        assertEquals(Arrays.asList("Alpha", "Cloud"), shown("c1", ""));
        // UN_CATEGORY shows only the book that no category holds.
        assertEquals(Arrays.asList("Beta"), shown("UN_CATEGORY", ""));
        // The search "bE" matches Beta regardless of case.
        assertEquals(Arrays.asList("Beta"), shown("ALL_BOOK", "bE"));

        shelf.updateFilterFlag(1, false);
        shelf.updateFilterFlag(3, true);
        // With flag 3 on, Cloud drops out both inside c1 and among all books.
        assertEquals(Arrays.asList("Alpha"), shown("c1", ""));
        assertEquals(Arrays.asList("Alpha", "Beta"), shown("ALL_BOOK", ""));
    }
}
