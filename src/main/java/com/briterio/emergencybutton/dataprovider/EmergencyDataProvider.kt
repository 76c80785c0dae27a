/*
 * Sends an emergency request to the function API, with the device's current location when it can
 * be found in time. A high-accuracy location request races a five-second cancellation timer.
 * However the location task ends (success, failure or cancellation), the same request is posted,
 * with coordinates only on success. The result reaches the caller through one shared wrapper
 * callback.
 */
package com.briterio.emergencybutton.dataprovider

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProvider
import com.briterio.emergencybutton.service.EmergencyResponse
import com.briterio.emergencybutton.service.IEmergencyService
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

internal class EmergencyDataProvider : DataProvider() {
    /**
     * Built on first use from the app's function API base URL; the !! throws if that URL is not
     * set.
     */
    private val emergencyService: IEmergencyService by lazy {
        Api.createRestAdapterBuilder(context)
            .baseUrl(CoreApp.from(context).functionApiUrl!!)
            .build()
            .create(IEmergencyService::class.java)
    }

    /**
     * Lint's permission warning is suppressed; this method neither requests nor checks location
     * permission itself.
     */
    @SuppressLint("MissingPermission")
    fun sendEmergency(validationCode: String, pelvevikTrackerId: String, callback: (success: Boolean, response: EmergencyResponse?) -> Unit) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val cancellationTokenSource = CancellationTokenSource()
        // Stop waiting for a location after five seconds; the emergency is then sent without one
        Handler(Looper.getMainLooper()).postDelayed({ cancellationTokenSource.cancel() }, 5000)
        // All three listeners share this wrapper; a Play services task completes only once, so
        // only one listener posts.
        val callbackWrapper = EmergencyRetrofitCallback(callback)

        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token).apply {
            // A successful task can still yield a null location, and then both coordinates are
            // sent as null.
            addOnSuccessListener { location ->
                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    pelvevikTrackerId,
                    CoreApp.from(context).generatedUUID,
                    location?.latitude?.toString(),
                    location?.longitude?.toString()
                ).enqueue(callbackWrapper)
            }

            // The failure is logged, and the emergency is still sent without coordinates.
            addOnFailureListener { exception ->
                ServiceProvider.get(CrashLoggingService::class.java).logException(exception)

                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    pelvevikTrackerId,
                    CoreApp.from(context).generatedUUID,
                    null,
                    null
                ).enqueue(callbackWrapper)
            }

            // Runs when the timer cancels the request before a location arrives; the emergency is
            // sent without coordinates.
            addOnCanceledListener {
                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    pelvevikTrackerId,
                    CoreApp.from(context).generatedUUID,
                    null,
                    null
                ).enqueue(callbackWrapper)
            }
        }
    }
}
