package com.miritor.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Simple helper class to decode a Bitmap.
 */
public class BitmapDecoder {
    // Constants
    private static final String                                   TAG = "BitmapDecoder";

    // Attributes
    private WeakReference<BitmapDecodeListener>    weakBitmapListener;

    /**
     * Interface for bitmap decode listeners
     */
    public interface BitmapDecodeListener {
        /**
         * Called on the main thread through a Handler.
         */
        void onBitmapDecoded(final Bitmap bitmap);
        /**
         * Called on the decode thread, not the main thread.
         */
        void onBitmapDecodeError(final Exception e);
    }

    /**
     * Constructor for a new Bitmap Decoder
     */
    public BitmapDecoder() {
    }

    /**
     * Method to decode a Bitmap from a path.
     * @param filePath The file path of the Bitmap to decode
     */
    public void decodeBitmap(final String filePath, final BitmapDecodeListener listener) {
        // Null options decodes with BitmapFactory defaults.
        decodeBitmap(filePath, null, listener);
    }

    /**
     * Method to decode a Bitmap from a path.
     * @param filePath The file path of the Bitmap to decode
     * @param options The Bitmap Factory options to decode with
     */
    public void decodeBitmap(final String filePath, final BitmapFactory.Options options, final BitmapDecodeListener listener) {
        // Create weak reference to the listener
        weakBitmapListener = new WeakReference<>(listener);

        // Keep the weak reference to the listener
        final WeakReference<BitmapDecodeListener> listenerRef = weakBitmapListener;

        // Log the image path
        Log.d(TAG, "Decoding image: " + filePath);

        // Decode the Bitmap
        final Thread decodeThread = new Thread(() -> {
            // Initialize the bitmap
            Bitmap bitmap = null;
            // Set default success state
            boolean success = false;
            // Try to decode the bitmap
            try {
                // A null decode result fails at getWidth() and lands in the catch, so it is
                // reported as an error instead of a null bitmap.
                bitmap = decodeBitmapFrom(filePath, options);
                success = true;
            } catch(Exception ex) {
                // Log the exception
                Log.e(TAG, "Failed bitmap decoding from path: " + filePath);

                // Notify the listener
                final BitmapDecodeListener bitmapListener = listenerRef.get();
                if(bitmapListener != null) {
                    // No success callback follows, because success stays false.
                    bitmapListener.onBitmapDecodeError(ex);
                }
            }
            // Check if we succeeded
            if(success) {
                // Create handler for callback thread
                final Handler handler = new Handler(Looper.getMainLooper());
                // Create final bitmap object
                final Bitmap decodedBitmap = bitmap;
                // Push listener callback to main thread
                handler.post(() -> {
                    final BitmapDecodeListener bitmapListener = listenerRef.get();
                    if(bitmapListener != null) {
                        bitmapListener.onBitmapDecoded(decodedBitmap);
                    }
                });
            }
        });
        // Start the decode thread
        decodeThread.start();
    }

    /**
     * Method to actually decode the Bitmap with the desired options
     * @param filePath The path to decode from
     * @param options The options to decode with
     * @return Bitmap The resulting bitmap
     */
    public Bitmap decodeBitmapFrom(final String filePath, final BitmapFactory.Options options) {
        // Decode the Bitmap image
        Bitmap unrotatedBitmap;
        if(options != null) {
            unrotatedBitmap = BitmapFactory.decodeFile(filePath, options);
        } else {
            unrotatedBitmap = BitmapFactory.decodeFile(filePath);
        }
        // Initialize the Exif interface
        ExifInterface exif = null;
        // A failed Exif read leaves orientation 0, so the bitmap is returned unrotated.
        try {
            // Initialize the Exif interface
            exif = new ExifInterface(filePath);
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Initialize orientation
        int orientation = 0;
        // Check to see if we had a valid Exif interface
        if(exif != null) {
            // Read the oritentation from the interface
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Initialize the matrix
        Matrix matrix = new Matrix();
        // Determine orientation
        switch(orientation) {
            // Rotated
            case ExifInterface.ORIENTATION_ROTATE_90:
                // Only plain rotations are handled. Flipped or transposed orientations fall to the
                // identity matrix.
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        // Create a rotated bitmap of the original
        Bitmap rotatedBitmap = Bitmap.createBitmap(unrotatedBitmap, 0, 0, unrotatedBitmap.getWidth(), unrotatedBitmap.getHeight(), matrix, true);

        // Recycle the unrotated Bitmap if a new one was created
        if(!rotatedBitmap.equals(unrotatedBitmap) && !unrotatedBitmap.isRecycled()) {
            // Recycle the unrotated bitmap
            unrotatedBitmap.recycle();
        }

        // Return the rotated bitmap
        return rotatedBitmap;
    }

	/**
	 * Method to clear out the weak reference to the listener.
	 */
	public void clean() {
        // Does nothing before the first decode, when no reference exists yet.
        if(weakBitmapListener != null) {
            weakBitmapListener.clear();
        }
    }
}
