// Stand-in for Google Play services' ConnectionResult (the Play services client is not available
// here): the status codes of the availability check.
package com.google.android.gms.common;

/**
 * Status codes answered by {@link GoogleApiAvailability#isGooglePlayServicesAvailable}.
 */
public final class ConnectionResult {
    /**
     * Only three codes; the library has more.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
