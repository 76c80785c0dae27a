package net.pelvevik.android.core

import com.google.gson.annotations.SerializedName

/**
 * One location fix as the SDK reports it. [x]/[y] are the earth-centred coordinates that the
 * tracker projects; [accuracy] is a class: 2 (within 15 m), 1 (within 100 m), 0 (worse).
 */
class Position(
    @SerializedName("observation_time") val observationTime: Long,
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("surface_id") val surfaceId: String?,
    @SerializedName("accuracy") val accuracy: Int,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("source") val source: String?,
) {
    @SerializedName("x")
    var x: Double = 0.0

    @SerializedName("y")
    var y: Double = 0.0

    @SerializedName("floor")
    var floor: Int? = null
}
