/*
 * Declares an empty final class with no constants, fields or methods.
 */
package com.beldedex.neatreader.fragments;

public final class FragmentConstants {
}
