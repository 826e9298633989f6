// Stand-in for the Facebook SDK's AccessToken: nobody signs in with Facebook here, so there is no current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private AccessToken() {}

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
