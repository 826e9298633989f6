// Stand-in for Google Maps' GoogleMap: keeps markers, circles, camera and map type; camera moves land after a short animation and report start and idle; marker taps come from the host through performMarkerClick, and the info window is a tappable view on the map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is rendered: markers and circles are only kept in lists, the map type only recolours the
 * background, and no location dot appears. The info window is a live view centred on the map, not
 * an image drawn above its marker.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final long CAMERA_ANIMATION_MS = 300;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int cameraMoves;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int markerCount;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Unlike the real map, the camera skips intermediate positions: getCameraPosition keeps the
     * old value until the move lands 300 ms later, and a newer move silences the start and idle
     * calls of any earlier one still pending.
     */
    private void moveCamera(final CameraPosition target, final int reason) {
        final int move = ++cameraMoves;
        handler.post(() -> {
            if (move == cameraMoves && cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        });
        handler.postDelayed(() -> {
            if (move != cameraMoves) return;
            cameraPosition = target;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        }, CAMERA_ANIMATION_MS);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xff4a5a3a : 0xffe5e3df);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options) {
            @Override
            public void showInfoWindow() {
                openInfoWindow(this);
            }

            @Override
            public void hideInfoWindow() {
                if (infoWindowMarker == this) closeInfoWindow();
            }

            @Override
            public boolean isInfoWindowShown() {
                return infoWindowMarker == this;
            }
        };
        markers.add(marker);
        return marker;
    }

    public final void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public final void clear() {
        closeInfoWindow();
        markers.clear();
        circles.clear();
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The markers on the map, for the host that plays the user's taps. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A tap on a marker: the listener first; unless it consumes the tap, the camera centres on the marker and its info window opens. */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) return false;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        CameraPosition c = cameraPosition;
        moveCamera(new CameraPosition(marker.getPosition(), c.zoom, c.tilt, c.bearing), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        marker.showInfoWindow();
        return true;
    }

    private void openInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) return;
        closeInfoWindow();
        Context context = view.getContext();
        View content = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (content == null) {
            View inner = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (inner == null) {
                if (marker.getTitle() == null) return;
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                inner = text;
            }
            FrameLayout bubble = new FrameLayout(context);
            bubble.setBackgroundColor(Color.WHITE);
            bubble.setPadding(16, 16, 16, 16);
            bubble.addView(inner);
            content = bubble;
        }
        FrameLayout window = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.addView(content);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private void closeInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }
}
