package app.di.component;

import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;

/**
 * Fills a BookReaderActivity's fields from the graph.
 */
public interface ReaderActivityComponent {
    void inject(BookReaderActivity bookReaderActivity);
}
