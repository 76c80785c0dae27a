package net.pelvevik.android.core.modules

import com.google.gson.annotations.SerializedName

/** A circle around [lat]/[lng]: [radius1] (m) is the inner, [radius2] (m) the outer radius. */
class GeoZone(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("radius1") val radius1: Double,
    @SerializedName("radius2") val radius2: Double,
)
