package app.di.component;

import com.beldedex.neatreader.services.BookLoadService;

/**
 * Fills a BookLoadService's fields from the graph.
 */
public interface ServiceComponent {
    void inject(BookLoadService bookLoadService);
}
