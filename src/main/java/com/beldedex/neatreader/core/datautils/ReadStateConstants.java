/*
 * Declares an empty abstract class with no constants or other members.
 */
package com.beldedex.neatreader.core.datautils;

public abstract class ReadStateConstants {
}
