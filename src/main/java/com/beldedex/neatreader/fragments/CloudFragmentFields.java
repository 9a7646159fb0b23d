/*
 * One static setter assigns a ReaderDataFacade to a NoteEditFragment's dataHelper field.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.database.datautils.ReaderDataFacade;

public final class CloudFragmentFields {
  public static void injectDataHelper(NoteEditFragment pfragment, ReaderDataFacade pdataHelper) {
    pfragment.dataHelper = pdataHelper;
  }
}
