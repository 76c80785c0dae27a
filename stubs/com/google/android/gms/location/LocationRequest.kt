// Stand-in for the Play services location request (builder style) and its priority constants.
package com.google.android.gms.location

/** Priority and fastest interval are accepted for the builder only: the platform providers used don't differ by them. */
@Suppress("UNUSED_PARAMETER")
class LocationRequest private constructor() {
    internal var intervalMillis = 3_600_000L

    fun setPriority(priority: Int) = this
    fun setInterval(millis: Long) = apply { intervalMillis = millis }
    fun setFastestInterval(millis: Long) = this

    companion object {
        const val PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY
        const val PRIORITY_BALANCED_POWER_ACCURACY = Priority.PRIORITY_BALANCED_POWER_ACCURACY

        @JvmStatic
        fun create() = LocationRequest()
    }
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}
