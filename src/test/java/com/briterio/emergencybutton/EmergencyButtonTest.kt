/*
 * Drives the emergency screen, opened through a deep link, against a served `/functions/emergency`
 * endpoint. It checks the shown code, requests sent with permission denied and granted, a failed
 * response, a reply with one option, and a reply that arrives after the screen is gone. `request`
 * presses the button, answers the location prompt if asked, and confirms. `posted` waits for the
 * n-th request to that path and returns its form body. `shownDialog` waits for a showing dialog
 * that has message text. The recorded requests pile up across the steps, so the counts passed to
 * `posted` run from 1 to 5 in order.
 */
package com.briterio.emergencybutton

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.briterio.base.tabs.MainActivity
import com.briterio.emergencybutton.view.EmergencyButtonFragment
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class EmergencyButtonTest : AppTestCase() {

    /**
     * A reply with two options. The call option appears on the negative button and the text option
     * on the positive button, as the steps below assert.
     */
    private val reply = """{"data": {"title": "Help is coming", "body": "Stay where you are",
        "options": [{"type": "call", "text": "Call", "number": "112"},
                    {"type": "text", "text": "Text", "number": "112", "prefill_text": "Need help"}]}}"""

    private fun openScreen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("briterio://panicbutton"))).setup().get()
        // The screen's views are looked up right after this returns, so it waits until the
        // fragment has a view.
        waitFor { activity.supportFragmentManager.fragments.any { it is EmergencyButtonFragment && it.view != null } }
        return activity
    }

    /** Presses the button, answers the permission question, and continues in the confirmation. */
    private fun request(activity: MainActivity, answer: Int?) {
        activity.findViewById<View>(R.id.btnEmergency)!!.performClick()
        // Passing null skips the permission part. The later steps use this because permission was
        // granted earlier in the test, so no prompt is expected.
        if (answer != null) {
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())
            // The shadow app is granted the permission before the result is delivered, so a later
            // permission check by the screen also sees it as granted.
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        }
        // The confirmation dialog is the latest dialog after the permission step, and its positive
        // button sends the request.
        click(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
    }

    /** Dialog buttons hand their clicks to the main looper. */
    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next started activity off Robolectric's queue, so each check reads a
     * different start.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    private fun posted(count: Int): String {
        waitFor { requests.count { it.requestUrl!!.encodedPath == "/functions/emergency" } == count }
        // The recorded body is cloned before reading, so reading the buffer does not drain the
        // request's stored body.
        return requests.filter { it.requestUrl!!.encodedPath == "/functions/emergency" }.last().body.clone().readUtf8()
    }

    private fun shownDialog(): AlertDialog {
        // Requiring message text makes the wait end on a dialog that shows content.
        waitFor { ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.isNotEmpty() == true } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun sendsTheCodeAndLocationAndOffersTheReplysOptions() {
        serve("/functions/emergency", reply)
        val activity = openScreen()
        val code = activity.findViewById<TextView>(R.id.textCode)!!.text.toString()
        // The code is four digits, and a second screen shows the same code, so the code persists
        // across screens.
        assertTrue(code.matches(Regex("\\d{4}")))
        assertEquals(code, openScreen().findViewById<TextView>(R.id.textCode)!!.text.toString())

        // Denied: the request still goes, without a location once the lookup times out.
        request(activity, PackageManager.PERMISSION_DENIED)
        // Five seconds of main-looper time let the location lookup give up, so the request goes
        // without coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val denied = posted(1)
        assertTrue(denied.contains("validation_code=$code"))
        assertTrue(denied.contains("tracker_id=${app.generatedUUID}-2"))
        assertTrue(denied.contains("uuid=${app.generatedUUID}"))
        assertFalse(denied.contains("lat="))
        val options = shownDialog()
        assertEquals("Call", options.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The negative button is the reply's call option, so clicking it should start a dial
        // intent for its number.
        click(options, DialogInterface.BUTTON_NEGATIVE)
        started().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:112", it.dataString)
        }

        // Granted: the current location goes along.
        request(activity, PackageManager.PERMISSION_GRANTED)
        // The shadow location manager lets the test feed a GPS fix to the waiting lookup.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.33; longitude = 6.94 })
        // The fix 50.33/6.94 shows up in the form body as `lat=50.33&lng=6.94`.
        assertTrue(posted(2).contains("lat=50.33&lng=6.94"))
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE)
        started().let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("smsto:112", it.dataString)
            // The text option's `prefill_text` becomes the SMS body extra, and its number the
            // `smsto` target.
            assertEquals("Need help", it.getStringExtra("sms_body"))
        }

        // A failed request shows the error.
        serve("/functions/emergency", "{}", 500)
        request(activity, null)
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.33; longitude = 6.94 })
        posted(3)
        val error = shownDialog()
        assertEquals(app.getString(R.string.emergency_request_error_body), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(error, DialogInterface.BUTTON_POSITIVE)

        // A reply with one option offers just that one.
        serve("/functions/emergency", reply.replace(Regex(",\\s*\\{\"type\": \"text\".*}]"), "]"))
        request(activity, null)
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.33; longitude = 6.94 })
        posted(4)
        val single = shownDialog()
        assertEquals("Call", single.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // With one option, the unused positive button is hidden rather than left empty.
        assertEquals(View.GONE, single.getButton(DialogInterface.BUTTON_POSITIVE).visibility)

        // A reply after the screen is left is dropped.
        request(activity, null)
        // The fragment is removed after the request is confirmed but before the location fix lets
        // it send.
        activity.supportFragmentManager.run { beginTransaction().remove(fragments.first { it is EmergencyButtonFragment }).commitNow() }
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.33; longitude = 6.94 })
        posted(5)
        // No assertion follows. The step passes as long as handling the late reply on the main
        // looper raises nothing.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
