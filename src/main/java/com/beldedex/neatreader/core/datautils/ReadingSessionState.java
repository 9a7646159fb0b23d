/*
 * Holds the mutable state of one open book for BookReaderFacade: the current locator, the raw
 * progress, bookmark and note strings, the pagination and the publication. The accessors store and
 * return values with no checks.
 */
package com.beldedex.neatreader.core.datautils;

import com.beldedex.neatreader.model.PaginationDetail;

import org.readium.r2.shared.Publication;

public class ReadingSessionState {

    private boolean initialized = false;
    private String currentLocator,readProgress,bookmark,note;
    private PaginationDetail paginationDetail;
    private Publication publication;

    /**
     * Returns every field to the value a new instance starts with; BookReaderFacade.clearAll calls
     * this between books.
     */
    public void reset() {

        currentLocator = null;
        initialized = false;

        readProgress = null;
        bookmark = null;
        note = null;

        paginationDetail = null;
        publication = null;
    }

    public String getCurrentLocator() {
        return this.currentLocator;
    }

    public PaginationDetail getPaginationDetail() {
        return this.paginationDetail;
    }

    public Publication getPublication() {
        return this.publication;
    }

    public String getBookmark() {
        return this.bookmark;
    }

    public String getNote() {
        return this.note;
    }

    public String getReadProgress() {
        return this.readProgress;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setCurrentLocator(String currentLocator) {
        this.currentLocator = currentLocator;
    }

    public void setPaginationDetail(PaginationDetail paginationDetail) {
        this.paginationDetail = paginationDetail;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReadProgress(String readProgress) {
        this.readProgress = readProgress;
    }
}
