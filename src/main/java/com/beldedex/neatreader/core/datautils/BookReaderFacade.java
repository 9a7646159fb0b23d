/*
 * Gives the reader one object over three stores: ReadingSessionState keeps the raw strings,
 * publication and pagination of the open book, ReadState keeps parsed bookmarks and notes, search
 * results and integer positions, and TocManager keeps the table of contents and page numbers. Most
 * methods forward one value to one store, while setBookmark and setNote also parse the JSON string
 * into lists. restoreState fills the three strings from a local or a server record, and
 * setPageInfos builds the table of contents with the pagination set earlier. clearAll empties all
 * three stores.
 */
package com.beldedex.neatreader.core.datautils;

import com.google.gson.Gson;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.model.BookMarkNode;
import com.beldedex.neatreader.model.BookNote;
import com.beldedex.neatreader.model.KeywordResultNode;
import com.beldedex.neatreader.model.OpenPages;
import com.beldedex.neatreader.model.PaginationDetail;
import com.beldedex.neatreader.model.ServerBookReadInfoResponse;
import com.beldedex.neatreader.model.TocItemPageInfo;
import com.beldedex.neatreader.utils.TocManager;

import java.util.HashMap;
import java.util.List;

import org.readium.r2.shared.Link;
import org.readium.r2.shared.Publication;

public class BookReaderFacade {

    private final ReadingSessionState sessionState;
    private final ReadState progressStore;

    private final TocManager pageStore;
    private final Gson gson;

    public BookReaderFacade(ReadingSessionState sessionState,
                            ReadState progressStore,
                            TocManager pageStore){

        this.sessionState = sessionState;
        this.progressStore = progressStore;
        this.pageStore = pageStore;
        // Each facade has its own Gson, used only to parse bookmark and note JSON.
        gson = new Gson();
    }

    public void setPagination(PaginationDetail paginationDetail) {
        sessionState.setPaginationDetail(paginationDetail);
    }

    public void setPublication(Publication publication) {
        sessionState.setPublication(publication);
    }

    /**
     * Written to ReadState's page index, which getReadingMode returns and resetStores resets.
     */
    public void setChapterIndex(int index) {
        progressStore.setPageIndex(index);
    }

    public void setInitialized(boolean ok) {
        sessionState.setInitialized(ok);
    }

    /**
     * Keeps the raw JSON in the session and the parsed list in ReadState; setBookmarkLocation
     * updates only the raw string and leaves the parsed list as it was.
     */
    public void setBookmark(String bookmark) {
        sessionState.setBookmark(bookmark);
        progressStore.setBookMarks(BookMarkNode.Companion.fromJson(bookmark,gson));
    }

    public void setNote(String note) {
        sessionState.setNote(note);
        progressStore.setNotes(BookNote.Companion.fromJson(note,gson));
    }

    public void setReadProgress(String progress) {
        sessionState.setReadProgress(progress);
    }

    public void setTocItems(List<TocItemPageInfo> tocItems) {
        pageStore.updatePageInfo(tocItems);
    }

    /**
     * Stored in ReadState's bookmark position slot; getChapterIndex reads it back.
     */
    public void setBrightness(int current) {
        progressStore.setBookMarkPos(current);
    }

    /**
     * Stored as ReadState's note position; getProgressPercent reads it back.
     */
    public void setProgressPercent(int percent) {
        progressStore.setNotePos(percent);
    }

    /**
     * getPageCount reads this back, and setPageInfos resets it.
     */
    public void setPageCount(int totalPosition) {
        pageStore.setCurrentPage(totalPosition);
    }

    public void setBookmarkLocation(String location) {
        sessionState.setBookmark(location);
    }

    public void setNoteText(String text) {
        sessionState.setNote(text);
    }

    /**
     * Rejects null, the literal text "null" and the empty string, so a field holding "null" counts
     * as absent.
     */
    public boolean isValidValue(String value) {
        return value != null &&
                !"null".equals(value) &&
                !"".equals(value);
    }

    public void clearAll() {
        sessionState.reset();
        progressStore.clear();
        pageStore.reset();
    }

    public List<BookMarkNode> getBookmarks() {
        return progressStore.getBookMarks();
    }

    public String getCurrentLocator() {
        return sessionState.getCurrentLocator();
    }

    public List<KeywordResultNode> getSearchResults() {
        return progressStore.getSearchResults();
    }

    public int getPageCount() {
        return pageStore.getCurrentPage();
    }

    public List<BookNote> getHighlights() {
        return progressStore.getNotes();
    }

    public OpenPages getProgress() {
        return progressStore.getProgress();
    }

    public PaginationDetail getPagination() {
        return sessionState.getPaginationDetail();
    }

    public Publication getPublication() {
        return sessionState.getPublication();
    }

    public int getReadingMode() {
        return progressStore.getPageIndex();
    }

    public String getReadProgress() {
        return sessionState.getReadProgress();
    }

    public String getBookmarkLocation() {
        return sessionState.getBookmark();
    }

    public String getNoteText() {
        return sessionState.getNote();
    }

    public List<TocItemPageInfo> getTocItems() {
        return pageStore.getTocItems();
    }

    /**
     * Returns -1 when no page map exists or the title isn't a key in it; otherwise the position
     * stored for that chapter.
     */
    public int getPageIndex(String currentChapterTitle) {
        HashMap map = pageStore.getPageMap();
        if(map!=null) {
            if (map.get(currentChapterTitle) == null)
                return -1;
            return ((TocItemPageInfo) map.get(currentChapterTitle)).getPosition();
        } else return -1;
    }

    public List<Link> getPageInfos() {
        return pageStore.getLinks();
    }

    public int getChapterIndex() {
        return progressStore.getBookMarkPos();
    }

    /**
     * Call setPagination first to get page numbers into the table of contents; without pagination
     * it is built with null page numbers. The current page is reset afterwards.
     */
    public void setPageInfos(List<Link> chapters) {
        if(getPagination()==null){
            pageStore.buildToc(chapters,null);
        } else {
            pageStore.buildToc(chapters,
                    getPagination()
                            .getTocItemPageNumber());
        }
        pageStore.resetCurrentPage();
    }

    public int getProgressPercent() {
        return progressStore.getNotePos();
    }

    public boolean isInitialized() {
        return sessionState.isInitialized();
    }

    /**
     * Resets only ReadState's page index; clearAll is the method that empties all three stores.
     */
    public void resetStores() {
        progressStore.resetPageIndex();
    }

    /**
     * infoType 1 reads a local BookInfo and 2 a server response; any other value changes nothing.
     * Each invalid field is passed on as null, so a record whose note is "null" sets the session
     * note to null.
     */
    public void restoreState(Object obj,
                             int infoType){
        switch (infoType){
            case 1:

                BookInfo bookInfo = (BookInfo) obj;

                setReadProgress(isValidValue(bookInfo.getReadProgress())?
                        bookInfo.getReadProgress(): null);

                setBookmark(isValidValue(bookInfo.getBookMark())?
                        bookInfo.getBookMark(): null);

                setNote(isValidValue(bookInfo.getNote())?
                        bookInfo.getNote(): null);


                break;
            case 2:

                ServerBookReadInfoResponse info =
                        (ServerBookReadInfoResponse)obj;

                setReadProgress(isValidValue(info.getReadProgress())?
                        info.getReadProgress(): null);

                setBookmark(isValidValue(info.getBookMark())
                        ?info.getBookMark(): null);

                setNote(isValidValue(info.getNote())
                        ?info.getNote(): null);
                break;
        }
    }

    public void setCurrentLocator(String locator) {
        sessionState.setCurrentLocator(locator);
    }

    public void setSearchResults(List searchResults) {
        progressStore.setSearchResults(searchResults);
    }

    public void setProgress(OpenPages currentOpenPages) {
        progressStore.setProgress(currentOpenPages);
    }

}
