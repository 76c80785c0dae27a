// Stand-in for the Play services location callback and result.
package com.google.android.gms.location

import android.location.Location

open class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult(val locations: List<Location>)
