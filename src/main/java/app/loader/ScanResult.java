/*
 * Holds one format's list of found files and the number of entries scanned so far; two results are
 * equal when both their count and their list are equal.
 */
package app.loader;

import java.util.ArrayList;

public class ScanResult {

    private final ArrayList items;
    private final int count;

    public ScanResult(ArrayList items, int count) {
        this.items = items;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this result and alter its
     * equals and hashCode.
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScanResult)) return false;

        ScanResult that = (ScanResult) o;
        if (count != that.count) return false;
        return items != null ? items.equals(that.items) : that.items == null;
    }

    @Override
    public int hashCode() {
        int result = items != null ? items.hashCode() : 0;
        result = 31 * result + count;
        return result;
    }
}
