package net.pelvevik.android.core.modules

import com.google.gson.annotations.SerializedName

/** The site that positions are reported on; [floor] only where the site has floors. */
class Surface(
    @SerializedName("surface_id") val surfaceId: String,
    val floor: Int?,
)
