// Stand-in for the Play services location request (builder style) and its priority constants.
package com.google.android.gms.location

class LocationRequest private constructor() {
    internal var priorityValue = PRIORITY_BALANCED_POWER_ACCURACY
    internal var intervalMillis = 3_600_000L
    /** Kept for the builder; the platform LocationManager has no fastest rate. */
    internal var fastestIntervalMillis = 600_000L

    fun setPriority(priority: Int) = apply { priorityValue = priority }
    fun setInterval(millis: Long) = apply { intervalMillis = millis }
    fun setFastestInterval(millis: Long) = apply { fastestIntervalMillis = millis }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY
        const val PRIORITY_BALANCED_POWER_ACCURACY = Priority.PRIORITY_BALANCED_POWER_ACCURACY
        const val PRIORITY_LOW_POWER = Priority.PRIORITY_LOW_POWER
        const val PRIORITY_NO_POWER = Priority.PRIORITY_PASSIVE

        @JvmStatic
        fun create() = LocationRequest()
    }
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    const val PRIORITY_LOW_POWER = 104
    const val PRIORITY_PASSIVE = 105
}
