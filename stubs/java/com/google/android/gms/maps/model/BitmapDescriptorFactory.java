// Stand-in for Google Maps' BitmapDescriptorFactory: marker images from drawable resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) throw new IllegalArgumentException("No image resource with id 0");
        return new BitmapDescriptor(resourceId);
    }
}
