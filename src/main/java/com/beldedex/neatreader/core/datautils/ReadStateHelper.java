/*
 * Declares an empty abstract class with no helper methods or fields.
 */
package com.beldedex.neatreader.core.datautils;

public abstract class ReadStateHelper {
}
