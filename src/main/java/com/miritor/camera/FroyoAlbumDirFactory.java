/*
 * Resolves an album directory as a child of the public shared Pictures directory.
 */
package com.miritor.camera;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
    /**
     * The annotation only silences lint, so callers must choose this class on API 8 or later.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
