// Stand-in for Google sign-in's Auth entry point: signing out always succeeds, since nobody is signed in.
package com.google.android.gms.auth.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /**
     * This is a plain string here, where the real GOOGLE_SIGN_IN_API is an Api object handed to
     * GoogleApiClient.Builder.addApi.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {}

    public static final class SignInApi {
        public PendingResult signOut(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return new PendingResult(Status.RESULT_SUCCESS);
        }
    }

    public static final class PendingResult {
        private final Status status;

        PendingResult(Status status) {
            this.status = status;
        }

        public void setResultCallback(ResultCallback<Status> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(status));
        }
    }
}
