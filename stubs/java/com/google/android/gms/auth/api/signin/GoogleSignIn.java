// Stand-in for Google sign-in's GoogleSignIn: nobody is signed in with Google here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
