package net.pelvevik.android.core.modules

/** A circle around [lat]/[lng]: [radius1] (m) is the inner, [radius2] (m) the outer radius; JSON fields as named. */
class GeoZone(val lat: Double, val lng: Double, val radius1: Double, val radius2: Double)
