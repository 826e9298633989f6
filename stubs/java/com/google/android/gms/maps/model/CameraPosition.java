// Stand-in for Google Maps' CameraPosition: where the map's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) throw new NullPointerException("camera target must not be null.");
        this.target = target;
        this.zoom = zoom;
        // Unlike the real class, tilt and bearing go unchecked.
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
