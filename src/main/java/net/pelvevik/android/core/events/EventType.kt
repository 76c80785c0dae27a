package net.pelvevik.android.core.events

enum class EventType {
    /** The tracker made a position from a location fix. */
    GEO_OBS,
}
