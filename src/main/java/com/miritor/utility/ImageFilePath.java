/*
 * getPath tries document-provider rules first, then a direct query of content URIs, then file
 * URIs. Each case that yields no path falls through to CameraUtils.getDriveFilePath, which copies
 * the content into the cache. Paths come only from the _data column or from the id itself.
 */
package com.miritor.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's URI into a file path.
 */
public class ImageFilePath {

    /**
     * Resolves document, media and file URIs to a path. Content without a readable path is copied
     * into the cache and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) {
        // Returns null before any provider is queried.
        if (uri == null) return null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest". For example, "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                // Example: id "primary:Pictures/x.jpg" resolves to the external storage root plus
                // "/Pictures/x.jpg". Non-primary volumes fall through to the copy.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already carries the file path after the colon.
                if (split.length > 1 && "raw".equals(split[0])) return split[1];
                try {
                    // Other download ids must be numeric. A non-numeric id throws
                    // NumberFormatException, which is caught, so the copy fallback still runs.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    String path = getDataColumn(context, contentUri, null, null);
                    if (path != null) return path;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri = null;
                // Media ids look like "image:42". The number after the colon is matched against
                // _id in that media table. Any other type leaves contentUri null.
                if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (contentUri != null) {
                    String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    if (path != null) return path;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs are queried directly for their _data column.
            String path = getDataColumn(context, uri, null, null);
            if (path != null) return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Reached by unresolved documents, content without a path, and other schemes. Returns null
        // when the copy fails too.
        return CameraUtils.getDriveFilePath(uri, context);
    }

    /**
     * Returns the first row's _data value. Returns null when there is no row, no such column, or
     * the query throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
