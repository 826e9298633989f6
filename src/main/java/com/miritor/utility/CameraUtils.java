package com.miritor.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for images picked from cloud providers, which have no local file.
 */
public class CameraUtils {

    public static boolean isGoogleDriveUri(Uri uri) {
        String authority = uri == null ? null : uri.getAuthority();
        return "com.google.android.apps.docs.storage".equals(authority)
                || "com.google.android.apps.docs.storage.legacy".equals(authority);
    }

    /**
     * Copies the content behind the URI into a file in the cache directory and returns its path,
     * or null when it can't be read.
     */
    public static String getDriveFilePath(Uri uri, Context context) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) name = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null || name.isEmpty()) name = "picked_" + System.currentTimeMillis() + ".jpg";
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
