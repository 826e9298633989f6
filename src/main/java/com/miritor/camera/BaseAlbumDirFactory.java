/*
 * Builds an album directory by joining the external storage root, a camera folder segment and the
 * album name as one string.
 */
package com.miritor.camera;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    // Standard storage location for digital camera files
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        // A null album name ends the path with the text "null" rather than failing.
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
