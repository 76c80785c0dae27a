/*
 * Tracks the device position through the fused location provider and turns each fix into a
 * Position that goes to Core and fires a GEO_OBS event. The instance must be started after
 * settings, geo zones and a surface are supplied; start builds the client and a callback bound to
 * this tracker and requests updates for the current mode. Each fix is graded by accuracy, given a
 * sequence number, projected to X/Y and stored as the last position. The fix then picks the update
 * mode: faster inside a zone's inner radius, medium inside its outer radius, slow elsewhere. Pause
 * holds a fixed one-second mode that zone checks leave alone until resume.
 */
package net.pelvevik.android.geo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pelvevik.android.core.Core;
import net.pelvevik.android.core.Position;
import net.pelvevik.android.core.TimeHandler;
import net.pelvevik.android.core.events.EventManager;
import net.pelvevik.android.core.events.EventType;
import net.pelvevik.android.core.modules.GeoZone;
import net.pelvevik.android.core.modules.Settings;
import net.pelvevik.android.core.modules.Surface;

public final class GeoLocationTracker {

    private Position lastPosition;

    private final ExecutorService executor;

    private final Context context;

    private final TimeHandler timeHandler;

    private FusedLocationProviderClient locationClient;

    private LocationCallback locationCallback;

    /**
     * Stamped on each Position before it is incremented, so the first fix after construction
     * carries 0.
     */
    private int sequence;

    private Surface surface = null;

    private List<GeoZone> geoZones;

    private Settings settings;

    /**
     * Starts SLOW and is reset to SLOW by stop, so a fresh start requests the 15-minute interval
     * unless pause or a zone has changed it.
     */
    private FrequencyMode mode = FrequencyMode.SLOW;

    /**
     * Used by distanceMeters as the sphere radius, so distances come out in kilometres before the
     * final scaling to metres.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private static final long SLOW_INTERVAL_SECONDS = 15L * 60L;
    private static final long FAST_INTERVAL_SECONDS = 1L;

    private boolean paused = false;

    private final EventManager eventManager;

    private final Core core;

    public GeoLocationTracker(Context context, TimeHandler timeHandler, EventManager eventManager, Core core) {
        this.executor = Executors.newSingleThreadExecutor();
        this.context = context;
        this.timeHandler = timeHandler;
        this.eventManager = eventManager;
        this.core = core;
    }

    private void incrementSequence() {
        // Wraps to 0 instead of overflowing, so sequence numbers never turn negative.
        if (sequence == Integer.MAX_VALUE) {
            sequence = 0;
        } else {
            sequence++;
        }
    }

    public Position getLastPosition() {
        return lastPosition;
    }

    private void requestUpdates(long interval, int priority) {
        // If neither of the two permissions is granted, the method logs and returns without
        // registering, leaving the mode field changed but no updates flowing.
        if (ActivityCompat.checkSelfPermission(context, decode("")) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, decode("")) != PackageManager.PERMISSION_GRANTED) {
            Log.w(decode(""), decode(""));
            return;
        }

        // The interval arrives in seconds and is scaled to milliseconds, e.g. 900 s becomes 900000
        // ms; the fastest interval equals it so updates never arrive more often than requested.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(priority)
                .setInterval(1000 * interval)
                .setFastestInterval(1000 * interval);

        // Needs locationClient to be non-null, which start guarantees; callbacks are delivered on
        // the main thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    void handleLocation(Location location) {
        // Without a surface there is no surface id to attach, so the fix is dropped and nothing
        // downstream runs.
        if (surface == null) {
            Log.w(decode(""), decode(""));
            return;
        }

        // Grades the reported accuracy radius: up to 15 m gives 2, up to 100 m gives 1, and
        // anything wider stays 0, so a 40 m fix is graded 1.
        int accuracy = 0;
        if (location.getAccuracy() <= 15) {
            accuracy = 2;
        } else if (location.getAccuracy() <= 100) {
            accuracy = 1;
        }

        Position position = new Position(
                timeHandler.getObservationTime(location.getElapsedRealtimeNanos()),
                location.getLatitude(),
                location.getLongitude(),
                surface.getSurfaceId(),
                accuracy,
                sequence,
                decode("")
        );
        incrementSequence();
        projectToXY(position, location.getAltitude());

        if (surface.getFloor() != null) {
            position.setFloor(surface.getFloor());
        }

        // Stored before Core and the event listeners run, so anything reacting to GEO_OBS can read
        // this fix through getLastPosition.
        lastPosition = position;
        core.processPosition(position);

        eventManager.eventTrigger(EventType.GEO_OBS);

        // Runs last, so a change of request interval takes effect only after this fix has been
        // fully delivered.
        updateFrequency(position);
    }

    /**
     * Converts  the current position from longitude
     * and latitude to x and y
     *
     * @param position Position to convert and store the result in
     * @param altitude Altitude in meters
     */
    private void projectToXY(Position position, double altitude) {
        // Semi-major and semi-minor axes of the WGS84 ellipsoid in metres.
        final double RA = 6378137.0;
        final double RB = 6356752.314245179;

        double latRadian = (position.getLat() / 180.0) * Math.PI;
        double lonRadian = (position.getLng() / 180.0) * Math.PI;
        double cosLat = Math.cos(latRadian);
        double sinLat = Math.sin(latRadian);
        double cosLon = Math.cos(lonRadian);
        double sinLon = Math.sin(lonRadian);

        // N is the prime-vertical radius of curvature at this latitude; adding altitude and
        // multiplying by the cosines gives the Earth-centred X and Y in metres, with Z left out.
        double N = RA * RA / Math.sqrt(RA * RA * cosLat * cosLat + RB * RB * sinLat * sinLat);
        double X = (N + altitude) * cosLat * cosLon;
        double Y = (N + altitude) * cosLat * sinLon;

        position.setX(X);
        position.setY(Y);
    }

    private void useHighFrequency() {
        mode = FrequencyMode.HIGH;

        // The mode is recorded even before start has made a client, so a later start will request
        // updates for it; when already running, the old request is removed first so the callback
        // is not registered twice.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            requestUpdates(settings.getGeoHighFrequency(), LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    private void updateFrequency(Position position) {
        // While paused in FAST mode the zone checks are skipped, so only resume can leave that
        // mode.
        if (mode == FrequencyMode.FAST) {
            return;
        }
        // Inner radius is checked before outer, so a position inside both radii of a zone selects
        // HIGH; each helper is called only on an actual mode change to avoid needless
        // re-registration.
        if (isInInnerZone(position)) {
            if (mode != FrequencyMode.HIGH) {
                useHighFrequency();
            }
        } else if (isInOuterZone(position)) {
            if (mode != FrequencyMode.MEDIUM) {
                useMediumFrequency();
            }
        } else {
            if (mode != FrequencyMode.SLOW) {
                useSlowFrequency();
            }
        }
    }

    /**
     * Haversine great-circle distance; one degree of latitude gives c = 0.017453 rad, i.e. about
     * 111.19 km, returned as about 111195 m.
     */
    private double distanceMeters(Position position, double lat, double lon) {

        double latDiff = toRadians(lat - position.getLat());
        double lonDiff = toRadians(lon - position.getLng());

        double a = Math.sin(latDiff / 2f) * Math.sin(latDiff / 2f) +
                Math.cos(toRadians(position.getLat())) * Math.cos(toRadians(lat)) *
                        Math.sin(lonDiff / 2f) * Math.sin(lonDiff / 2f);

        double c = 2f * Math.atan2(Math.sqrt(a), Math.sqrt(1f - a));

        return EARTH_RADIUS_KM * c * 1000f;
    }

    private double toRadians(double degrees) {
        return degrees * Math.PI / 180f;
    }

    public void setGeoZones(List<GeoZone> geoZones) {
        this.geoZones = geoZones;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void start() {
        // Drops any earlier registration before replacing client and callback, so calling start
        // twice does not leave two live callbacks.
        if (this.locationClient != null && this.locationCallback != null) {
            this.locationClient.removeLocationUpdates(locationCallback);
        }
        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context);
        locationCallback = new LocationResultForwarder(this);

        switch (mode) {
            case FAST:
                requestUpdates(FAST_INTERVAL_SECONDS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case SLOW:
                requestUpdates(SLOW_INTERVAL_SECONDS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case MEDIUM:
                // MEDIUM and HIGH read their intervals from settings, so setSettings must have
                // been called before starting in either mode.
                requestUpdates(settings.getGeoMediumFrequency(), LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case HIGH:
                requestUpdates(settings.getGeoHighFrequency(), LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
        }
    }

    private void useFastFrequency() {
        // One-second updates at high accuracy; updateFrequency will not change this mode.
        mode = FrequencyMode.FAST;

        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            requestUpdates(FAST_INTERVAL_SECONDS, LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    private void useMediumFrequency() {
        mode = FrequencyMode.MEDIUM;

        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            requestUpdates(settings.getGeoMediumFrequency(), LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    public void stop() {
        // Clearing the last position and resetting to SLOW means getLastPosition returns null
        // until the next fix after a new start.
        lastPosition = null;
        mode = FrequencyMode.SLOW;
        if (this.locationClient != null && this.locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void useSlowFrequency() {
        mode = FrequencyMode.SLOW;

        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            requestUpdates(SLOW_INTERVAL_SECONDS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
    }

    private boolean isInOuterZone(Position position) {
        // geoZones must be set before fixes arrive; with an empty list neither zone check matches
        // and the tracker stays SLOW.
        for (GeoZone geoZone: geoZones) {
            double distance = distanceMeters(position, geoZone.getLat(), geoZone.getLng());
            // Compared against radius2 in metres, as returned by distanceMeters.
            if (distance < geoZone.getRadius2()) {
                return true;
            }
        }
        return false;
    }

    private boolean isInInnerZone(Position position) {
        for (GeoZone geoZone: geoZones) {
            double distance = distanceMeters(position, geoZone.getLat(), geoZone.getLng());
            if (distance < geoZone.getRadius1()) {
                return true;
            }
        }
        return false;
    }

    public void pause() {
        paused = true;
        useFastFrequency();
    }

    public void resume() {
        paused = false;
        // Resume always goes to HIGH; the next fix then lets updateFrequency move to MEDIUM or
        // SLOW if the device is outside the inner radii.
        useHighFrequency();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void restart() {
        start();
    }

    /**
     * Reverses the XOR masking of embedded strings, alternating
     * two keys from the last character backwards.
     */
    public static String decode(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        // Walks from the last character backwards in pairs: index length-1 is XORed with 0x2a and
        // the one before it with 0x61, so for length 3 the indices 2, 1, 0 use 0x2a, 0x61, 0x2a,
        // and the loop stops once the index drops below zero.
        int i = length - 1;
        while (i >= 0) {
            char current = text.charAt(i);
            int next = i - 1;
            chars[i] = (char) (current ^ 0x2a);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (text.charAt(next) ^ 0x61);
        }
        return new String(chars);
    }
}
