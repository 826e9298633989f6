// Stand-in for Google Play services' location LocationListener: receives position updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
