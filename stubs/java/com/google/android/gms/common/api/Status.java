// Stand-in for Google Play services' Status: the outcome of an API call.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public final class Status {
    public static final Status RESULT_SUCCESS = new Status(ConnectionResult.SUCCESS);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
