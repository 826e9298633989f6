package com.miritor.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's background services.
 */
public class ServiceLauncher {

    /**
     * Starts a sticker sync; StickerService itself skips it when the cache is current.
     */
    public static void checkStickers(Context context) {
        if (context == null) return;
        try {
            context.startService(new Intent(context, StickerService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
