// Stand-in for the Play services fused location client (needs the Play services app): backed by the platform LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

/** Callers check the location permission first, as with the real client. */
@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    private fun providers() = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter(manager::isProviderEnabled)

    /** Hands every fix of the providers to [callback] on [looper], at most about every request interval. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        providers().forEach { manager.requestLocationUpdates(it, request.intervalMillis, 0f, listener, looper) }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(manager::removeUpdates)
    }

    /** The next fix; fails when no provider is enabled or allowed, cancelled when [token] is cancelled first. */
    @Suppress("UNUSED_PARAMETER")
    fun getCurrentLocation(priority: Int, token: CancellationToken?): Task<Location> {
        val task = Task<Location>()
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                task.setResult(location)
            }
        }
        try {
            providers().ifEmpty { error("No location provider enabled") }
                .forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
        } catch (e: RuntimeException) { // no provider, or a SecurityException without the permission
            manager.removeUpdates(listener)
            task.setException(e)
            return task
        }
        token?.onCanceledRequested {
            manager.removeUpdates(listener)
            task.setCanceled()
        }
        return task
    }
}
