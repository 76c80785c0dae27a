package net.pelvevik.android.core

import android.os.SystemClock

class TimeHandler {
    /** The wall-clock time (ms since the epoch) of a fix stamped with [elapsedRealtimeNanos]. */
    fun getObservationTime(elapsedRealtimeNanos: Long): Long =
        System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1_000_000
}
