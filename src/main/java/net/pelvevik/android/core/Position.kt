package net.pelvevik.android.core

import com.google.gson.annotations.SerializedName

/**
 * One location fix as the SDK reports it (JSON: the field names unless annotated). [x]/[y] are the earth-centred
 * coordinates that the tracker projects; [accuracy] is a class: 2 (within 15 m), 1 (within 100 m), 0 (worse).
 */
class Position(
    @SerializedName("observation_time") val observationTime: Long,
    val lat: Double,
    val lng: Double,
    @SerializedName("surface_id") val surfaceId: String?,
    val accuracy: Int,
    val sequence: Int,
    val source: String?,
) {
    var x = 0.0
    var y = 0.0
    var floor: Int? = null
}
