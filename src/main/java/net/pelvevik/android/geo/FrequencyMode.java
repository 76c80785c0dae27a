package net.pelvevik.android.geo;

/**
 * How often the tracker asks for locations: SLOW outside every zone, MEDIUM inside a zone's outer
 * radius, HIGH inside its inner radius, FAST while paused.
 */
public enum FrequencyMode {
    SLOW,
    MEDIUM,
    HIGH,
    FAST
}
