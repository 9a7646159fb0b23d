/*
 * Static setters assign a ReaderDataFacade and a NoteAdapter into a BookNoteFragment's
 * bookReaderManager and mAdapter fields; each is a single independent assignment.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.database.datautils.ReaderDataFacade;

import app.adapter.NoteAdapter;

public final class ShelfFragmentFields {
    public static void injectBookReaderManager(BookNoteFragment pfragment, ReaderDataFacade pbookReaderManager) {
        pfragment.bookReaderManager = pbookReaderManager;
    }

    public static void injectMAdapter(BookNoteFragment pfragment, NoteAdapter pmAdapter) {
        pfragment.mAdapter = pmAdapter;
    }
}
