/*
 * Wraps one integer type code with value semantics: equality compares only that code, which keeps
 * equals consistent with hashCode.
 */
package com.beldedex.neatreader.model;

public final class Result {
    private final int type;

    /**
     * The type is fixed here for the object's lifetime, since the class has no setters.
     */
    public Result(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Any object that is not a Result, including null, is unequal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Result)) {
            return false;
        } else {
            Result other = (Result) o;
            return this.type == other.type;
        }
    }


    @Override
    public int hashCode() {
        // The hash is the type itself, so new Result(3).hashCode() is 3.
        return type;
    }

    public String toString() {
        return "Result(type=" + type + ")";
    }

}
