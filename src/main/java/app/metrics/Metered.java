/*
 * Declares five queries on size, count, capacity, usage and fullness for an implementing type to
 * answer.
 */
package app.metrics;

public interface Metered {

    int size();

    int count();

    int capacity();

    int used();

    boolean isFull();

}
