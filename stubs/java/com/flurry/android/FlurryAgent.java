// Stand-in for the Flurry analytics FlurryAgent: analytics are off here, so nothing is recorded or sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void logEvent(String eventId) {
    }
}
