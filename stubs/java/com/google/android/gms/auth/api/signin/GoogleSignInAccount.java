// Stand-in for Google sign-in's GoogleSignInAccount: the type of a signed-in account (none exist here).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {}
}
