/*
 * Supplies a new BookListManager on each get, built from the preference helper and Gson that the
 * two suppliers return at that moment.
 */
package com.beldedex.neatreader.core.datautils;

import com.google.gson.Gson;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import inject.Supplier;

public final class BookListManagerFactory implements Supplier {
    private final Supplier gsonProvider;

    private final Supplier sharedPreferencesProvider;

    public BookListManagerFactory(Supplier sharedPreferencesProvider, Supplier gsonProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.gsonProvider = gsonProvider;
    }

    /**
     * Argument order matches the constructor: the preferences supplier first, then Gson.
     */
    public static BookListManagerFactory create(Supplier supplier, Supplier supplier2) {
        return new BookListManagerFactory(supplier, supplier2);
    }

    @Override
    public BookListManager get() {
        return new BookListManager(
                (SharedPreferenceHelper) this.sharedPreferencesProvider.get(),
                (Gson) this.gsonProvider.get());
    }
}
