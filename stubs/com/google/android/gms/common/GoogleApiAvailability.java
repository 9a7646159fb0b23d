// Stand-in for Google Play services' GoogleApiAvailability: whether Play services are usable.
// Available unless a test says otherwise with testSetResult.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int result = ConnectionResult.SUCCESS;

    /** Test hook: the answer of isGooglePlayServicesAvailable (a ConnectionResult code). */
    public static void testSetResult(int connectionResult) {
        result = connectionResult;
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
