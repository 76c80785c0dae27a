// Stand-in for the Play services cancellation token and its source.
package com.google.android.gms.tasks

fun interface OnTokenCanceledListener { fun onCanceled() }

class CancellationToken internal constructor() {
    private val listeners = ArrayList<OnTokenCanceledListener>()
    private var canceled = false

    /** Runs [listener] when the token is cancelled, at once if it already is. */
    fun onCanceledRequested(listener: OnTokenCanceledListener) {
        if (synchronized(this) { canceled.also { if (!it) listeners += listener } }) listener.onCanceled()
    }

    internal fun cancel() {
        val toRun = synchronized(this) {
            if (canceled) return
            canceled = true
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { it.onCanceled() }
    }
}

class CancellationTokenSource {
    val token = CancellationToken()

    fun cancel() = token.cancel()
}
