/*
 * Lazily creates a single request queue and an image loader whose bitmaps live in an in-memory LRU
 * cache measured in bytes. getInstance is synchronized, so concurrent first calls share one
 * instance. Requests go in through addToRequestQueue with a tag, which cancelPendingRequests later
 * uses to drop them.
 */
package com.miritor.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.miritor.calvavex.App;

/**
 * The app's one Volley request queue and image loader, bound to the application context.
 */
public class VolleySingleton {

    private static final String TAG = VolleySingleton.class.getSimpleName();

    private static VolleySingleton mInstance;
    /** Kept from the first non-null context, so later calls may pass null. */
    private static Context appContext;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // The cache gets one eighth of the heap limit in bytes; with a 256 MB limit that is 32 MB
        // of decoded bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is counted by its decoded byte size, so the limit above is a byte
                // budget rather than an entry count.
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (appContext == null && context != null) {
            // The application context is preferred, so the long-lived queue does not hold on to a
            // screen passed in by a caller.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (mInstance == null) {
            // When no context has ever been given, the queue is built from App.get() instead.
            mInstance = new VolleySingleton(appContext != null ? appContext : App.get());
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class's simple name, so all untagged requests can
        // be cancelled together with that string.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(req);
    }

    public void cancelPendingRequests(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
