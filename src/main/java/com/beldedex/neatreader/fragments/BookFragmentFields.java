/*
 * Static setters for dependency injection that write an AccountManager and a
 * SharedPreferenceHelper straight into a UserManageFragment's fields, storing each argument as
 * given.
 */
package com.beldedex.neatreader.fragments;

import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import account.AccountManager;

public final class BookFragmentFields {
    public static void injectAccountManager(UserManageFragment pfragment, AccountManager paccountManager) {
        pfragment.accountManager = paccountManager;
    }

    public static void injectSpHelper(UserManageFragment pfragment, SharedPreferenceHelper pspHelper) {
        pfragment.spHelper = pspHelper;
    }
}
