// Stand-in for Google Maps' Marker: a marker kept by the stand-in GoogleMap, which shows its info window.
package com.google.android.gms.maps.model;

/**
 * Unlike the real Marker, position, title and snippet cannot change after creation.
 */
public abstract class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;

    protected Marker(String id, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
