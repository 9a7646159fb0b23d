/*
 * One static setter stores a SharedPreferenceHelper in an InfoFragment's spHelper field, as
 * passed.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.utils.SharedPreferenceHelper;

public final class InfoFragmentFields {
    public static void injectSpHelper(InfoFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
