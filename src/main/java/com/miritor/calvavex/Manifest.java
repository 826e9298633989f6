/*
 * Holds the app's own permission names as string constants, nested the way android.Manifest nests
 * them.
 */
package com.miritor.calvavex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miritor.calvavex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.miritor.calvavex.permission.MAPS_RECEIVE";
    }
}
