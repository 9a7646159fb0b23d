/*
 * Holds the in-memory reading state of one open book: bookmark and note lists with a position in
 * each, search results, the current progress and a page index. The list setters store copies, so
 * later changes to the passed list do not show here. getBookMarks and getNotes create and keep an
 * empty list when none is set. clear resets everything except bookMarkPos and notePos.
 */
package com.beldedex.neatreader.core.datautils;

import com.beldedex.neatreader.model.OpenPages;

import java.util.ArrayList;
import java.util.List;

public class ReadState {
    private List bookMarks;//书签
    private List notes;//笔记
    private OpenPages progress;
    private String bookGuid;
    private List searchResults;
    private int pageIndex;
    private int bookMarkPos = 0;//书签索引
    private int notePos = 0; //笔记索引

    public void clear() {
        this.bookMarks = null;
        this.notes = null;
        this.progress = null;
        this.bookGuid = null;
        this.searchResults = null;
        this.pageIndex = 0;
    }
    /**
     * Resets only the page index; the lists, the progress and both positions are kept.
     */
    public void resetPageIndex() {
        this.pageIndex = 0;
    }
    /**
     * The created list is stored, so items added to it stay in this state.
     */
    public List getBookMarks() {
        if (this.bookMarks == null) {
            this.bookMarks = new ArrayList<>();
        }
        return bookMarks;
    }

    public List getNotes() {
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * A null searchResults field gives a fresh list that is not stored, so items added to it are lost.
     */
    public List getSearchResults() {
        return this.searchResults == null ? new ArrayList<>() : searchResults;
    }

    public OpenPages getProgress() {
        return this.progress;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getBookMarkPos() {
        return this.bookMarkPos;
    }

    public int getNotePos() {
        return this.notePos;
    }

    /**
     * Copying with new ArrayList throws NullPointerException on null, so pass an empty list to
     * empty the bookmarks; the same holds for setNotes and setSearchResults.
     */
    public void setBookMarks(List bookMarks) {
        this.bookMarks = new ArrayList(bookMarks);
    }

    public void setNotes(List notes) {
        this.notes = new ArrayList(notes);
    }

    public void setSearchResults(List searchResults) {
        this.searchResults = new ArrayList(searchResults);
    }

    public void setProgress(OpenPages progress) {
        this.progress = progress;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setBookMarkPos(int bookMarkPos) {
        this.bookMarkPos = bookMarkPos;
    }

    public void setNotePos(int notePos) {
        this.notePos = notePos;
    }
}
