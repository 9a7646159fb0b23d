/*
 * Abstracts a source of a single int value, read through getNumber.
 */
package app.model;

public interface NumberProvider {

    int getNumber();

}
