package com.miritor.utility;

import android.content.Context;

/**
 * Network state check for callers outside the screens (services, fragments).
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return global.isNetworkAvailable(context);
    }
}
