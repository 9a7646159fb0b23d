/*
 * Immutable reading position holding a spine index, a page index, a progress fraction and a page
 * count, with Gson names matching the field names. Equality and hashing use all four fields, but
 * only three have getters, so pageCount is reachable only through equals, hashCode and toString.
 */
package com.beldedex.neatreader.model;

import com.google.gson.annotations.SerializedName;

public final class CurrentPosition {

    @SerializedName("spineIndex")
    private final int spineIndex;

    @SerializedName("pageIndex")
    private final int pageIndex;

    @SerializedName("progress")
    private final float progress;

    @SerializedName("pageCount")
    private final int pageCount;


    public CurrentPosition(int spineIndex, int pageIndex, float progress, int pageCount) {
        this.spineIndex = spineIndex;
        this.pageIndex = pageIndex;
        this.progress = progress;
        this.pageCount = pageCount;
    }


    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final int getSpineIndex() {
        return this.spineIndex;
    }


    /**
     * Worked example: spineIndex 1, pageIndex 2, progress 0.0f and pageCount 10 give 1*31+2 = 33,
     * then 33*31+0 = 1023, then 1023*31+10 = 31723.
     */
    @Override
    public int hashCode() {
        int result = this.spineIndex;
        result = result * 31 + this.pageIndex;
        result = result * 31 + Float.hashCode(this.progress);
        result = result * 31 + this.pageCount;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof CurrentPosition)) {
            return false;
        } else {
            CurrentPosition other = (CurrentPosition) o;
            if (this.spineIndex != other.spineIndex) {
                return false;
            } else if (this.pageIndex != other.pageIndex) {
                return false;
            } else if (Float.compare(this.progress, other.progress) != 0) {
                return false;
            } else {
                return this.pageCount == other.pageCount;
            }
        }
    }

    @Override
    public String toString() {
        return "CurrentPosition(spineIndex=" + this.spineIndex + ", pageIndex=" + this.pageIndex + ", progress=" + this.progress + ", pageCount=" + this.pageCount + ')';
    }


}
