/*
 * Static setters that hand a NoteBottomFragment its BookReaderFacade and its NoteAdapter; each
 * call writes one field of an already built fragment and overwrites any earlier value.
 */
package app.bookshelf;

import app.category.NoteAdapter;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;

/**
 * Field injector for {@link NoteBottomFragment}.
 */
public abstract class BookInjector {
  public static void injectDataCache(NoteBottomFragment instance, BookReaderFacade dataUtils) {
      instance.bookReaderManager = dataUtils;
  }

  public static void injectService(NoteBottomFragment instance, NoteAdapter dataService) {
      instance.mAdapter = dataService;
  }
}
