/*
 * One static setter that stores a BookReaderFacade in the bookReaderFacade field of an existing
 * NoteEditFragment, replacing any value it held.
 */
package app.bookshelf;

import com.beldedex.neatreader.core.datautils.BookReaderFacade;

/**
 * Field injector for {@link NoteEditFragment}.
 */
public abstract class CacheInjector {

  public static void injectDataCache(NoteEditFragment instance, BookReaderFacade dataHelper) {
      instance.bookReaderFacade = dataHelper;
  }
}
