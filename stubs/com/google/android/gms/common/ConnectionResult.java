// Stand-in for Play services' ConnectionResult (not served here): an error code.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
