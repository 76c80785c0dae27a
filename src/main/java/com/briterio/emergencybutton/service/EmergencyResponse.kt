package com.briterio.emergencybutton.service

import com.google.gson.annotations.SerializedName

class EmergencyResponse(val data: EmergencyResponseData?)

/** What to show the user: a message and up to two ways to reach help. */
class EmergencyResponseData(
    val title: String?,
    val body: String?,
    val options: List<EmergencyResponseOption>?,
)

/** [type] "call" opens the dialer with [number]; "text" opens messaging with [number] and [prefillText]. */
class EmergencyResponseOption(
    val type: String?,
    val text: String?,
    val number: String?,
    @SerializedName("prefill_text") val prefillText: String?,
)
