package net.pelvevik.android.core.events

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the listeners of the SDK what happened. */
class EventManager {
    private val listeners = CopyOnWriteArrayList<(EventType) -> Unit>()

    fun addListener(listener: (EventType) -> Unit) {
        listeners.add(listener)
    }

    fun eventTrigger(type: EventType) {
        listeners.forEach { it(type) }
    }
}
