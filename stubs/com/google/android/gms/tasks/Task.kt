// Stand-in for the Play services Task: one result, exception or cancellation; listeners run on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(exception: Exception) }
fun interface OnCanceledListener { fun onCanceled() }

/** Completed once by its producer; a listener added after completion fires at once. */
class Task<T> internal constructor() {
    private var complete = false
    private var result: T? = null
    private var exception: Exception? = null
    private var canceled = false
    private val waiting = ArrayList<() -> Unit>()

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>) =
        whenComplete { if (!canceled && exception == null) listener.onSuccess(result as T) }

    fun addOnFailureListener(listener: OnFailureListener) = whenComplete { exception?.let(listener::onFailure) }

    fun addOnCanceledListener(listener: OnCanceledListener) = whenComplete { if (canceled) listener.onCanceled() }

    internal fun setResult(value: T) = complete { result = value }
    internal fun setException(e: Exception) = complete { exception = e }
    internal fun setCanceled() = complete { canceled = true }

    private fun whenComplete(action: () -> Unit) = apply {
        if (synchronized(this) { complete.also { if (!it) waiting += action } }) onMain(action)
    }

    /** The first completion wins; later ones are ignored. */
    private fun complete(set: () -> Unit) {
        val actions = synchronized(this) {
            if (complete) return
            set()
            complete = true
            waiting.toList().also { waiting.clear() }
        }
        actions.forEach(::onMain)
    }

    private fun onMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
