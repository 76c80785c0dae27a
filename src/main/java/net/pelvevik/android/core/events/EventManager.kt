package net.pelvevik.android.core.events

import android.util.Log

/** Reports what happened in the SDK (e.g. a geo observation) to the log. */
class EventManager {
    fun eventTrigger(type: EventType) {
        Log.d("PelveVik", "event $type")
    }
}
