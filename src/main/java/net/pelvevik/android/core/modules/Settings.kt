package net.pelvevik.android.core.modules

import com.google.gson.annotations.SerializedName

/** Location update intervals (seconds) inside a zone's inner ([geoHighFrequency]) and outer radius. */
class Settings(
    @SerializedName("geo_high_frequency") val geoHighFrequency: Long,
    @SerializedName("geo_medium_frequency") val geoMediumFrequency: Long,
)
