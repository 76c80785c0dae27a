// Stand-in for the Play services cancellation token and its source.
package com.google.android.gms.tasks

fun interface OnTokenCanceledListener { fun onCanceled() }

class CancellationToken internal constructor() {
    private val listeners = ArrayList<OnTokenCanceledListener>()

    @get:Synchronized
    var isCancellationRequested = false
        private set

    /** Runs [listener] when the token is cancelled, at once if it already is. */
    fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
        synchronized(this) {
            if (!isCancellationRequested) {
                listeners += listener
                return this
            }
        }
        listener.onCanceled()
        return this
    }

    internal fun cancel() {
        val toRun = synchronized(this) {
            if (isCancellationRequested) return
            isCancellationRequested = true
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { it.onCanceled() }
    }
}

class CancellationTokenSource {
    val token = CancellationToken()

    fun cancel() = token.cancel()
}
