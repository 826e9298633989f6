/*
 * Abstract strategy that maps an album name to the directory holding its pictures.
 */
package com.miritor.camera;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
