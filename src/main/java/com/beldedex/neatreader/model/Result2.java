package com.beldedex.neatreader.model;

/**
 * Wraps one int type. Two instances are equal when the types match.
 */
public final class Result2 {
    private final int type;

    public Result2(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Result2)) {
            return false;
        } else {
            Result2 other = (Result2) o;
            return this.type == other.type;
        }
    }


    @Override
    public int hashCode() {
        // The hash is the type itself, so new Result2(3).hashCode() is 3.
        return type;
    }

    public String toString() {
        return "Result(type=" + type + ")";
    }

}
