/*
 * Bridges the Play services location callback to GeoLocationTracker: each LocationResult is
 * unpacked, and its fixes go one at a time, in the list's order, to handleLocation on the tracker
 * given at construction.
 */
package net.pelvevik.android.geo;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Hands every location of a result to the tracker, oldest first.
 */
final class LocationResultForwarder extends LocationCallback {

    private final GeoLocationTracker tracker;

    LocationResultForwarder(GeoLocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        for (Location location : result.getLocations()) {
            tracker.handleLocation(location);
        }
    }
}
