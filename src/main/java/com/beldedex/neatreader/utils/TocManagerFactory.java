/*
 * Shared singleton supplier that hands out a new, empty TocManager on every get call, so callers
 * never share TOC state.
 */
package com.beldedex.neatreader.utils;

import inject.Supplier;

public final class TocManagerFactory implements Supplier {
    private static final TocManagerFactory INSTANCE = new TocManagerFactory();

    public static TocManagerFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public TocManager get() {
        return new TocManager();
    }
}
