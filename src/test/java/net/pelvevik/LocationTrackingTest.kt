/*
 * Checks the emergency flow's location tracking against served PelveVik and function endpoints. A
 * deep link opens the emergency screen; granting location re-registers the GPS listeners, and
 * continuing the dialog shows a code. fix() then simulates GPS positions and reads each posted
 * position body. The test checks that the body carries the alias, code, surface and accuracy, and
 * that the request interval follows the geozone that contains the position.
 */
package net.pelvevik

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.briterio.R
import com.briterio.base.tabs.MainActivity
import com.briterio.test.AppTestCase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LocationTrackingTest : AppTestCase() {

    @Test
    @Suppress("DEPRECATION") // getLocationUpdateListeners: the listeners show when the tracker re-registers
    fun theEmergencyGrantStartsTrackingThatReportsWithTheAliasAndFollowsTheZones() {
        // The served 5 and 60 come back below as the 5_000 and 60_000 ms GPS intervals.
        serve("/pelvevik/settings", """{"geo_high_frequency": 5, "geo_medium_frequency": 60}""")
        // One zone centred at 50.0, 7.0, with an inner radius of 100 and an outer radius of 1000.
        serve("/pelvevik/geozones", """[{"lat": 50.0, "lng": 7.0, "radius1": 100, "radius2": 1000}]""")
        serve("/pelvevik/surface", """{"surface_id": "main", "floor": 2}""")
        serve("/pelvevik/positions", "{}")
        serve("/functions/emergency", """{"data": {"title": "Help is coming"}}""")
        // The tracker's own permission check (hidden strings): grant what it asks for.
        shadowOf(app).grantPermissions("")
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // single asserts that the tracker holds exactly one GPS request at a time.
        fun interval() = gps.getLocationRequests(LocationManager.GPS_PROVIDER).single().intervalMillis

        // The emergency screen: the location grant restarts the SDK, continuing hands it the alias.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("briterio://panicbutton"))).setup().get()
        waitFor { activity.findViewById<View>(R.id.btnEmergency) != null }
        activity.findViewById<View>(R.id.btnEmergency)!!.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        val before = gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The SDK has restarted once every current listener is new and none of the earlier ones
        // remains.
        waitFor { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).let { it.isNotEmpty() && it.none(before::contains) } }
        // Before any fix, the tracker asks for the slow 15-minute interval.
        assertEquals(15 * 60_000L, interval())
        val config = requests.last { it.requestUrl!!.encodedPath == "/pelvevik/surface" }
        // The surface request carries the app's key, token and secret as X-PelveVik headers.
        assertEquals(listOf(app.pelveVikApiKey, app.pelveVikApiToken, app.pelveVikApiSecret),
            listOf("Key", "Token", "Secret").map { config.getHeader("X-PelveVik-$it") })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val code = activity.findViewById<TextView>(R.id.textCode)!!.text.toString()

        // Counts the position posts, simulates a fresh GPS fix, waits for one more post and
        // returns that post's JSON body.
        fun fix(lat: Double, accuracy: Float): JSONObject {
            val sent = requests.count { it.requestUrl!!.encodedPath == "/pelvevik/positions" }
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = 7.0; this.accuracy = accuracy
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            waitFor { requests.count { it.requestUrl!!.encodedPath == "/pelvevik/positions" } > sent }
            return JSONObject(requests.last { it.requestUrl!!.encodedPath == "/pelvevik/positions" }.body.clone().readUtf8())
        }

        // Inside the inner radius: high frequency.
        val inner = fix(50.0, 10f)
        // The alias starts with the app's generated UUID and a dash.
        assertTrue(inner.getString("alias").startsWith(app.generatedUUID + "-"))
        assertEquals(code, inner.getString("validation_code"))
        assertEquals("main", inner.getString("surface_id"))
        assertEquals(2, inner.getInt("floor"))
        // A 10 m reported accuracy gives 2 here; 50 m gives 1 and 500 m gives 0 below.
        assertEquals(2, inner.getInt("accuracy"))
        assertEquals(4_077_245.0, inner.getDouble("x"), 1.0)
        assertEquals(500_623.0, inner.getDouble("y"), 1.0)
        // The high frequency of 5 from the settings becomes a 5 s interval.
        assertEquals(5_000L, interval())

        // About 550 m away, inside the outer radius: medium; 11 km away: slow again.
        assertEquals(1, fix(50.005, 50f).getInt("accuracy"))
        assertEquals(60_000L, interval())
        assertEquals(0, fix(50.1, 500f).getInt("accuracy"))
        assertEquals(15 * 60_000L, interval())
    }
}
